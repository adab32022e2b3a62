/*
 * Holds device state in one lazily created shared instance: a GPRMC string plus blocked, ignition,
 * server-connected and satellite-count ints. Device code and version are static, so they live on
 * the class and survive regardless of which instance is used. The fields are plain values with no
 * validation.
 */
package br.com.tellenia.vtkinstaller.util;

public class Globais
{
    private static Globais instance;
    /**
     * These are static fields that are set through static setters and exist independently of
     * getInstance.
     */
    private static String device_version;
    private static String device_code;

    private String GPRMC;
    private int blocked;
    private int ignition;
    private int serverConnected;
    private int qtSat;

    public String getGPRMC()
    {
        return GPRMC;
    }
    public void setGPRMC(String GPRMC)
    {
        this.GPRMC = GPRMC;
    }
    public int getBlocked() {
        return blocked;
    }
    public void setBlocked(int blocked)
    {
        this.blocked = blocked;
    }
    public int getIgnition()
    {
        return ignition;
    }
    public void setIgnition(int ignition)
    {
        this.ignition = ignition;
    }
    public int getServerConnected()
    {
        return serverConnected;
    }
    public void setServerConnected(int serverConnected)
    {
        this.serverConnected = serverConnected;
    }

    public int getQtSat()
    {
        return qtSat;
    }
    public void setQtSat(int qtSat)
    {
        this.qtSat = qtSat;
    }

    public static String getDevice_code()
    {
        return device_code;
    }

    public static String getDevice_version()
    {
        return device_version;
    }

    public static void setDevice_code(String _device_code)
    {
        device_code = _device_code;
    }

    public static void setDevice_version(String _device_version)
    {
        device_version = _device_version;
    }

    /**
     * The instance is created on the first call, and later calls return that same object.
     */
    public static Globais getInstance()
    {
        if (instance == null)
        {
            instance = new Globais();
        }
        return instance;
    }

}
