/*
 * Builds one greenDAO session over a database by creating a ParamGroupDao and a ParametroRASDao
 * from their cloned configurations, then registering each under its entity class so the base
 * session's generic operations reach the right DAO.
 */
package br.com.tellenia.vtkinstaller.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig paramGroupDaoConfig;
    private final DaoConfig parametroRASDaoConfig;

    private final ParamGroupDao paramGroupDao;
    private final ParametroRASDao parametroRASDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope, so entities cached here are not
        // shared with other sessions built from the same config map.
        paramGroupDaoConfig = daoConfigMap.get(ParamGroupDao.class).clone();
        paramGroupDaoConfig.initIdentityScope(type);

        parametroRASDaoConfig = daoConfigMap.get(ParametroRASDao.class).clone();
        parametroRASDaoConfig.initIdentityScope(type);

        paramGroupDao = new ParamGroupDao(paramGroupDaoConfig, this);
        parametroRASDao = new ParametroRASDao(parametroRASDaoConfig, this);

        registerDao(ParamGroup.class, paramGroupDao);
        registerDao(ParametroRAS.class, parametroRASDao);
    }

    /**
     * Empties both identity caches, so later loads build new entity instances from the database
     * instead of returning cached ones.
     */
    public void clear() {
        paramGroupDaoConfig.clearIdentityScope();
        parametroRASDaoConfig.clearIdentityScope();
    }

    public ParamGroupDao getParamGroupDao() {
        return paramGroupDao;
    }

    public ParametroRASDao getParametroRASDao() {
        return parametroRASDao;
    }
}
