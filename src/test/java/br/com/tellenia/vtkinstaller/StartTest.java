/*
 * Checks which screen the app opens at start. With nothing stored it is the register form, with
 * its register button visible. With a confirmed installer stored it is the main screen, with three
 * tabs and three pager pages that must agree.
 */
package br.com.tellenia.vtkinstaller;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import br.com.tellenia.vtkinstaller.model.Installer;
import br.com.tellenia.vtkinstaller.view_main.ActivityMain;
import br.com.tellenia.vtkinstaller.view_register.ActivityRegister;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends ApiTestBase {

    @Test
    public void freshInstallOpensRegistrationForm() throws Exception {
        Activity activity = AppStart.inicia();

        assertTrue(activity instanceof ActivityRegister);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRegistra).getVisibility());
    }

    @Test
    public void confirmedInstallerOpensMainScreenWithThreeTabs() throws Exception {
        // Status C plus an app instance, written to preferences, is the stored state the start is
        // expected to treat as a confirmed installer.
        Installer installer = new Installer();
        installer.setStatus("C");
        installer.setApp_instance("instancia-1");
        installer.gravaPreferencias(RuntimeEnvironment.getApplication());

        Activity activity = AppStart.inicia();

        assertTrue(activity instanceof ActivityMain);
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.container)).getAdapter().getCount());
    }
}
