/*
 * Settings screen built from the prefoptions XML resource. onCreate loads the preferences, shows
 * each stored list choice as its summary and applies the full-screen option to this window at
 * once. It then attaches click handlers that open other screens, a board-type dialog, a consent
 * flow or the purchase screen. The class itself is the change listener for list preferences and
 * keeps their summaries current. Its static helpers buyNoAds, difficultName and IntegerParse can
 * be used from elsewhere with any Context.
 */
package minesweeper.Button.Mines;

import Dalmelix.Button.Mines.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import java.util.Iterator;
import java.util.Map;

import minesweeper.Button.Mines.DayStreak.DayStreakActivity;
import minesweeper.Button.Mines.dailychallenge.DailyChallengeCalendarActivity;
import minesweeper.Button.Mines.dialogs.GameBoardTypeDialog;
import minesweeper.Button.Mines.subscription.SubscriptionActivity;

public class PrefOptions extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    /**
     * The app's default shared preferences.
     */
    SharedPreferences sPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefoptions);
        setTitle(R.string.Settings);

        sPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Walks only keys that already have a stored value, so a list preference that was never
        // saved gets neither a summary nor this listener.
        for (Iterator<? extends Map.Entry<String, ?>> it = this
                .getPreferenceManager().getSharedPreferences().getAll()
                .entrySet().iterator(); it.hasNext(); ) {
            Preference ent = findPreference(it.next().getKey());
            // isInstance also rejects null, which findPreference returns for stored keys that are
            // not on this screen.
            if (ListPreference.class.isInstance(ent)) {
                ListPreference lst = (ListPreference) ent;
                // getEntry gives the human-readable label for the current value rather than the
                // stored value itself.
                lst.setSummary(lst.getEntry());
                lst.setOnPreferenceChangeListener(this);
            }
        }

        // Cast without a null check: the XML must define hideTitleBar as a CheckBoxPreference, or
        // onCreate fails.
        CheckBoxPreference check = (CheckBoxPreference)findPreference("hideTitleBar");
        // Applies the saved choice now, since the listener below only reacts to later changes.
        if(check.isChecked())
        {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        check.setOnPreferenceChangeListener(new CheckBoxPreference.OnPreferenceChangeListener() {
            @Override //for fullscreen
            public boolean onPreferenceChange(Preference preference, Object newValue){

        // newValue is the checkbox's new Boolean; returning true lets the preference store it.
        if((Boolean)newValue) {
                    PrefOptions.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else {
                    PrefOptions.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return true ;
            }
        });

        Preference exitButton = this.findPreference("Key_exit");
        if (exitButton != null) {
            exitButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returning true marks the click as fully handled.
                    finish();
                    return true;
                }
            });
        }

        Preference trainingButton = this.findPreference("training");
        if (trainingButton != null) {
            trainingButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent launchNewIntent = new Intent(PrefOptions.this.getWindow().getContext(), TrainingActivity.class);
                    startActivity(launchNewIntent);

                    // Returning false leaves the click unconsumed, so the framework still
                    // processes any intent the XML attaches to this preference.
                    return false;
                }

            });
        }

        Preference statisticsButton = this.findPreference("statistics");
        if (statisticsButton != null) {
            statisticsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent launchNewIntent = new Intent(PrefOptions.this.getWindow().getContext(), StatisticsActivity.class);
                    startActivity(launchNewIntent);

                    return false;
                }

            });
        }

        Preference gameBoardType = this.findPreference("gameBoardType");
        if (gameBoardType != null) {
            gameBoardType.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    GameBoardTypeDialog gameBoardTypeDialog = new GameBoardTypeDialog();
                    gameBoardTypeDialog.show(getFragmentManager(), "PREF_OPTIONS_TAG");

                    return false;
                }
            });
        }
        Preference dailyChallenge = this.findPreference("dailyChallenge");
        if (dailyChallenge != null) {
            dailyChallenge.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(PrefOptions.this.getWindow().getContext(), DailyChallengeCalendarActivity.class);
                    startActivity(intent);
                    // Unlike the other screens, settings closes after opening the daily challenge
                    // calendar, so going back from it skips this screen.
                    finish();

                    return false;
                }
            });
        }


        Preference setCellSize = this.findPreference("setcellsize");
        // setcellsize, gdrppreference, streak and adTypeStr are used without null checks, so each
        // must exist in the XML.
        setCellSize.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {

                Intent launchNewIntent = new Intent(PrefOptions.this.getWindow().getContext(), GetSizeActivity.class);
                startActivity(launchNewIntent);

                return false;

            }

        });
        
        Preference consentButton = this.findPreference("gdrppreference");
        consentButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The consent flow runs through the shared ad manager instance, obtained here with
                // this activity.
                AdManagerMax.getInstance(PrefOptions.this).showAppLovinConsentFlow();

                return false;
            }

        });

        Preference streakButton = this.findPreference("streak");
        streakButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(PrefOptions.this, DayStreakActivity.class);
                startActivity(intent);

                return false;
            }
        });

        Preference totalNoAds = this.findPreference("adTypeStr");
        totalNoAds.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                buyNoAds(PrefOptions.this);
                return false;
            }
        });

    }

    /**
     * Static so other screens can open the purchase screen with their own Context.
     */
    public static void buyNoAds(Context context) {
        Intent intent = new Intent(context, SubscriptionActivity.class);
        context.startActivity(intent);
    }

    public static String difficultName(Context context, SharedPreferences sPref)
    {
        String[] diffNames = context.getResources().getStringArray(R.array.difficultStrings);


        // Difficulty is stored as a string; a missing value defaults to "1", and an unparsable one
        // also becomes 1.
        int index = PrefOptions.IntegerParse(sPref.getString("difficultStr", "1"), 1);

        // Clamped to 1 through the array length, then used 1-based: with four names, "0" selects
        // the first and "9" the fourth (diffNames[3]).
        if (index < 1)
        {
            index = 1;
        }
        else if (index > diffNames.length)
        {
            index = diffNames.length;
        }
        return diffNames[index - 1];
    }


    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so all of
     * these return defaultInt; e.g. ("7", 1) gives 7 and ("x", 1) gives 1.
     */
    public static int IntegerParse(String mInt, int defaultInt) {
        try {
            defaultInt = Integer.parseInt(mInt);
        } catch (NumberFormatException e) {
            // not a number: keep the default
        }
        return defaultInt;
    }

    /**
     * Accepts every new value as it is and shows the chosen entry as the summary.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference instanceof ListPreference) {
            ListPreference lst = (ListPreference) preference;
            // ListPreference values are strings. findIndexOfValue returns -1 for an unknown value,
            // which leaves the summary unchanged.
            int index = lst.findIndexOfValue((String) newValue);
            if (index >= 0) lst.setSummary(lst.getEntries()[index]);
        }
        return true;
    }

}
