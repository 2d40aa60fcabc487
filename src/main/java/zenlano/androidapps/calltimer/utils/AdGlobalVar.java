package zenlano.androidapps.calltimer.utils;

public class AdGlobalVar  {
	//0-Nothing was loaded. 1 - Suggest custom. 2 - Suggest facebook
    public static int LoadedCustom = 1;
    
    /**
     * Flag value meaning a Facebook suggestion; compared against LoadedCustom, whose documented
     * states are 0, 1 and 2.
     */
    public static final int FACEBOOK = 2;
}
