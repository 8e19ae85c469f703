package minesweeper.Button.Mines.DayStreak;

import Dalmelix.Button.Mines.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import minesweeper.Button.Mines.subscription.SubscriptionActivity;

/**
 * Shows the day streak. On the day a streak is found broken it offers to restore it through the
 * subscription screen, which repairs the streak after a purchase.
 */
public class DayStreakActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_day_streak);

        // Shown now, so the game screen neither reopens it nor asks for a rating on its resume.
        DayStreakPreference.setNeedToShowStreakActivity(this, false);
        DayStreakPreference.setStreakJustBeenShown(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView streakCount = findViewById(R.id.streakCount);
        TextView streakText = findViewById(R.id.streakText);
        Button restoreButton = findViewById(R.id.restoreStreakButton);

        if (DayStreakPreference.checkIsStreakFailedToday(this)) {
            int brokenCount = DayStreakPreference.getBrokenStreakCount(this);
            streakCount.setText(String.valueOf(DayStreakPreference.getStreakCount(this)));
            streakText.setText(getResources().getQuantityString(R.plurals.streakBroken, brokenCount, brokenCount));
            restoreButton.setVisibility(View.VISIBLE);
        } else {
            int count = DayStreakPreference.getStreakCount(this);
            streakCount.setText(String.valueOf(count));
            streakText.setText(count > 0 ? getResources().getQuantityString(R.plurals.streakDays, count, count) : getString(R.string.streakNone));
            restoreButton.setVisibility(View.GONE);
        }
    }

    public void onRestoreStreakClick(View v) {
        Intent intent = new Intent(this, SubscriptionActivity.class);
        intent.putExtra("KEY_RESTORE_STREAK_AFTER_PURCHASE", true);
        startActivity(intent);
    }

    public void onCloseStreakClick(View v) {
        finish();
    }
}
