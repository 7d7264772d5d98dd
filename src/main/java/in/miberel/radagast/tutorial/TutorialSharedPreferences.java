/*
 * Stores tutorial progress in a private preferences file through one instance. initializeInstance
 * must create that instance before getInstance is called; otherwise getInstance throws
 * IllegalStateException. Each showcase ID has an integer status under its own key, and one flag
 * records whether a tutorial is on screen.
 */
package in.miberel.radagast.tutorial;

import android.content.Context;
import android.content.SharedPreferences;

public class TutorialSharedPreferences {

    private static final String TUTORIAL_SHARED_PREFERENCE_KEY = "tutorialSharedPreferences";
    private static TutorialSharedPreferences instance;
    private final SharedPreferences preferences;
    private static final String STATUS = "status_";
    public static final String IS_TUT_SHOWING = "isTutShowing";

    /**
     * Statuses stored per showcase are 0 when nothing was saved and -1 once finished; other values
     * are whatever callers pass to setSequenceStatus.
     */
    public static int SEQUENCE_NEVER_STARTED = 0, SEQUENCE_FINISHED = -1;


    private TutorialSharedPreferences(Context context) {
        preferences = context.getSharedPreferences(TUTORIAL_SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new TutorialSharedPreferences(context);
        }
    }

    public static synchronized TutorialSharedPreferences getInstance() {
        if (instance == null) {
            throw new IllegalStateException(TutorialSharedPreferences.class.getCanonicalName() + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void clearAll() {
        // commit writes synchronously and reports success, unlike the apply used in
        // setSequenceStatus.
        preferences.edit().clear().commit();
    }

    public boolean isTutShowing(){
        return preferences.getBoolean(IS_TUT_SHOWING, false);
    }

    public boolean setTutShowing(Boolean isTutShown){
        return preferences.edit().putBoolean(IS_TUT_SHOWING, isTutShown).commit();
    }
    public boolean hasFired(int showcaseID) {
        int status = getSequenceStatus(showcaseID);
        return status == SEQUENCE_FINISHED;
    }

    public void setFired(int showcaseID) {
        setSequenceStatus(SEQUENCE_FINISHED, showcaseID);
    }

    public int getSequenceStatus(int showcaseID) {
        // The key is the prefix plus the ID, e.g. setFired(3) stores -1 under status_3, after
        // which hasFired(3) is true.
        return preferences.getInt(STATUS + showcaseID, SEQUENCE_NEVER_STARTED);
    }

    public void setSequenceStatus(int status, int showcaseID) {
        preferences.edit().putInt(STATUS + showcaseID, status).apply();
    }
}
