package minesweeper.Button.Mines.dropnumber;

/**
 * Every action the drop-number game handles, grouped by the gesture, dialog or purchase flow that
 * raises it. None stands for no pending action.
 */
public enum ActionsDn {
    // No action
    None,
    TouchDown,
    // Touch on a column
    TouchDownColumn1,
    TouchDownColumn2,
    TouchDownColumn3,
    TouchDownColumn4,
    TouchDownColumn5,

    // Drop block
    DropBlock,
    // Swipe action
    SwipeLeft,
    SwipeRight,
    SwipeUp,
    SwipeDown,

    // Moving of the block down
    MovingDown,

    // Series of action for pause dialog
    ResetButtonClick,
    ShowPauseDialog,
    ShowFieldTypeDialog,
    ShowThemeDialog,
    HomeButtonClick,
    ContinueButtonClick,
    Field5x6ButtonClick,

    // Undo action
    Undo,

    // Series of revive
    ShowReviveDialog,
    ReviveButtonClick,
    Revive,

    // Series of hammer_2
    HammerTwoX1ButtonClick,
    HammerTwoX1,
    HammerTwo100ButtonClick,
    HammerTwo250ButtonClick,
    // Series of hammer_1
    HammerOneX1ButtonClick,
    HammerOneX1,
    HammerOne100ButtonClick,
    HammerOne250ButtonClick,
    // Series of video coins
    AddVideoCoinsButtonClick,
    AddVideoCoins,
}
