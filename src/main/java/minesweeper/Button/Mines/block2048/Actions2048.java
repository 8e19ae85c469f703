/*
 * Actions the 2048 screen dispatches through Block2048Activity.actionEvent: swipes, dialog buttons
 * and steps such as Undo and Revive.
 */
package minesweeper.Button.Mines.block2048;

public enum Actions2048 {
    None,
    SwipeLeft,
    SwipeRight,
    SwipeUp,
    SwipeDown,
    ResetButtonClick,
    ShowPauseDialog,
    ShowFieldTypeDialog,
    ShowThemeDialog,
    HomeButtonClick,
    ContinueButtonClick,
    Field4x4ButtonClick,
    Field5x5ButtonClick,
    Field6x6ButtonClick,
    Undo,
    ShowReviveDialog,
    ReviveButtonClick,
    Revive
}
