package com.valbetro.TribalWarsTD;

/**
 * Constants used to communicate with the push registration server.
 */
public final class CommonUtilities {

    /**
     * Base URL of the server.
     */
    static final String SERVER_URL = "http://push-server.example";

    /**
     * Google API project id registered to use GCM.
     */
    static final String SENDER_ID = "YOUR_SENDER_ID";
    
    /**
     * Game name registered in server.
     */
    static final String GAME_NAME = "TD3D_GarsaRio";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCM";    
    
    static final String PARAMETER_PLATFORM = "platform";
    
    static final String PARAMETER_GAME_NAME = "gameName";

    static final String PARAMETER_REG_ID = "regId";

    static final String PLATFORM = "android";
    
    
    /**
     * Relative path to an app data directory, built from a package name given here as it stands
     * rather than taken from the running app.
     */
    public static String writePath = "data/data/com.valbetro.HappyBalanceBall/";

    
}
