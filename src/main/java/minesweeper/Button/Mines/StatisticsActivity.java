/*
 * Shows per-difficulty game statistics on a screen with three tabs. onCreate binds the views and
 * points the shared Statistics singleton at the difficulty currently held by the Model singleton.
 * It then asks Statistics to refresh its counts and fills the screen for that difficulty. The
 * three click handlers refill the screen for difficulty 1, 2 or 3. setStatistics bolds the
 * matching tab through setActiveTab and writes each value, showing a dash where a time is not
 * positive.
 */
package minesweeper.Button.Mines;

import Dalmelix.Button.Mines.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;

import minesweeper.Button.Mines.structure.Model;
import minesweeper.Button.Mines.structure.PlayActivity;
import minesweeper.Button.Mines.structure.Statistics;

public class StatisticsActivity extends Activity {

	private TextView tab1Text;
	private TextView tab2Text;
	private TextView tab3Text;
	private Typeface tabTypeFace;
	/**
	 * Holds the tabs in order, so list index i stands for difficulty i+1 in setActiveTab.
	 */
	private ArrayList<TextView> tabs;

	private TextView startedGamesNumber;
	private TextView gamesWonNumber;
	private TextView winRateNumber;
	private TextView bestTimeNumber;
	private TextView averageTimeNumber;
	private TextView currentWinningSeriesNumber;
	private TextView bestSeriesNumber;

	private Statistics statistics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.statistics_activity);

    	// The click handlers return early while this field is still null.
    	statistics = Statistics.getInstance();
    	statistics.setDifficulty(Model.getInstance().getDifficulty());

		tab1Text = (TextView)findViewById(R.id.tab1Text);
		tab2Text = (TextView)findViewById(R.id.tab2Text);
		tab3Text = (TextView)findViewById(R.id.tab3Text);
		// The layout's typeface is kept so setActiveTab changes only the weight and keeps the
		// face.
		tabTypeFace = tab1Text.getTypeface();
		tabs = new ArrayList<TextView>();
		tabs.add( tab1Text );
		tabs.add( tab2Text );
		tabs.add( tab3Text );

		startedGamesNumber = (TextView)findViewById(R.id.startedGamesNumber);
		gamesWonNumber = (TextView)findViewById(R.id.gamesWonNumber);
		winRateNumber = (TextView)findViewById(R.id.winRateNumber);
		bestTimeNumber = (TextView)findViewById(R.id.bestTimeNumber);
		averageTimeNumber = (TextView)findViewById(R.id.averageTimeNumber);
		currentWinningSeriesNumber = (TextView)findViewById(R.id.currentWinningSeriesNumber);
		bestSeriesNumber = (TextView)findViewById(R.id.bestSeriesNumber);

		statistics.updateCountStatistics();

		setStatistics( statistics.getDifficulty() );
	}


	private void setStatistics(int difficulty) {

		setActiveTab( difficulty );

		startedGamesNumber.setText( String.valueOf(statistics.getStartedGames( difficulty )) );
		gamesWonNumber.setText( String.valueOf(statistics.getGamesWon( difficulty )) );

		// The rate is scaled by 100 and printed with no decimals; for example, 0.456 becomes 45.6
		// and shows as "46%".
		winRateNumber.setText( String.format("%.0f",100.f*statistics.getWinRate( difficulty ))+"%" );

		long time = statistics.getBestTime( difficulty );
		String str;
		if( time > 0 ) {
			// The stored best time is scaled by 1000 before formatting, as the average below is.
			str = PlayActivity.getTimeStr( statistics.getBestTime( difficulty )*1000 );
		} else {
			str = "-";
		}
		bestTimeNumber.setText( str );

		// The value from getAverageTime is divided by the games won. For example, 300 with 4 wins
		// gives 300000 / 4 = 75000 for getTimeStr. Math.max(1, …) avoids division by zero when
		// nothing is won, and a zero result then shows as a dash.
		time = (statistics.getAverageTime( difficulty )*1000)/Math.max(1, statistics.getGamesWon( difficulty ));
		if( time > 0 ) {
			str = PlayActivity.getTimeStr( time );
		} else {
			str = "-";
		}
		averageTimeNumber.setText( str );

		currentWinningSeriesNumber.setText( String.valueOf(statistics.getCurrentWinningSeries( difficulty )) );
		bestSeriesNumber.setText( String.valueOf(statistics.getBestSeries( difficulty )) );
	}


	public void onEasyClick(View v) {
		// Guards against clicks arriving before onCreate has set statistics.
		if (statistics==null) return;
		setStatistics( 1 );
	}


	public void onMiddleClick(View v) {
		if (statistics==null) return;
		setStatistics( 2 );
	}


	public void onHardClick(View v) {
		if (statistics==null) return;
		setStatistics( 3 );
	}


	private void setActiveTab(int difficulty) {
		// Shifts difficulty 1..3 to tab index 0..2; any other value leaves every tab normal.
		difficulty--;
		for( int i = 0; i < tabs.size(); ++i ) {
			TextView tab = tabs.get(i);
			if( difficulty == i )
				tab.setTypeface(tabTypeFace, Typeface.BOLD);
			else
				tab.setTypeface(tabTypeFace, Typeface.NORMAL);
		}
	}


	public void onNewGameClick(View view) {
        Intent intent = new Intent(StatisticsActivity.this, PlayActivity.class);
        // If PlayActivity is already in the task, the activities above it are finished and it
        // receives this intent instead of being recreated.
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        safedk_StatisticsActivity_startActivity(StatisticsActivity.this, intent);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	/**
	 * Logs the call, then starts the activity; a null intent is skipped without starting anything.
	 */
	public static void safedk_StatisticsActivity_startActivity(StatisticsActivity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lminesweeper/Button/Mines/StatisticsActivity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) return;
		activity.startActivity(intent);
	}
}
