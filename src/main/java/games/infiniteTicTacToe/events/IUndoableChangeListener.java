/*
 * Told whenever taking back a move becomes possible or impossible.
 */
package games.infiniteTicTacToe.events;

public interface IUndoableChangeListener {
	void OnUndoableChange(boolean undoable);
}
