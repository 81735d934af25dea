/*
 * Changes the board's cell size on zoom in, zoom out and reset. SetCellSize is the single path for
 * all three: it resizes every cell in the board table, scales the winning line's size and margins
 * by the same ratio, and scales both scroll offsets so the same area stays in view.
 * currentCellSize holds the only zoom state, and it is also the old size that every rescale
 * divides by, so it must match what the cells were last given.
 */
package games.infiniteTicTacToe.UI;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * Changes the board's cell size. The cells, the winning line and the scroll positions follow the
 * new size, so the same part of the board stays in view.
 */
public class ZoomManager {
	/**
	 * From 64, steps of 16 between 32 and 128 give two zoom-outs (48, 32) and four zoom-ins (80 to
	 * 128).
	 */
	private static int DefaultCellSize = 64;
	private static int MinCellSize = 32;
	private static int MaxCellSize = 128;
	private static int ZoomStep = 16;

	private int boardSize;
	private TableLayout boardTable;
	private ScrollView verticalScrollView;
	private HorizontalScrollView horizontalScrollView;
	private ImageView winningLine;
	private int currentCellSize = DefaultCellSize;

	public ZoomManager(Activity activity, int boardSize, TableLayout boardTable, ScrollView verticalScrollView,
			HorizontalScrollView horizontalScrollView, ImageView winningLine) {
		this.boardSize = boardSize;
		this.boardTable = boardTable;
		this.verticalScrollView = verticalScrollView;
		this.horizontalScrollView = horizontalScrollView;
		this.winningLine = winningLine;
	}

	public void ZoomIn() {
		// At 128 this clamps to 128, and SetCellSize then returns without work.
		SetCellSize(Math.min(MaxCellSize, currentCellSize + ZoomStep));
	}

	public void ZoomOut() {
		SetCellSize(Math.max(MinCellSize, currentCellSize - ZoomStep));
	}

	public void Reset() {
		SetCellSize(DefaultCellSize);
	}

	public int GetCurrentCellSize() {
		return currentCellSize;
	}

	/**
	 * Each scroll view moves only along its own axis and keeps its current offset on the other.
	 */
	public void SetScrollViewerPosition(int left, int top) {
		horizontalScrollView.scrollTo(left, horizontalScrollView.getScrollY());
		verticalScrollView.scrollTo(verticalScrollView.getScrollX(), top);
	}

	/**
	 * Returns early when the size is unchanged, so a zoom that hits a limit touches no view.
	 */
	private void SetCellSize(int newCellSize) {
		int oldCellSize = currentCellSize;
		if (newCellSize == oldCellSize) {
			return;
		}
		currentCellSize = newCellSize;

		// Stops at boardSize rows even if the table holds more children; each child is cast to
		// TableRow.
		for (int i = 0; i < boardTable.getChildCount() && i < boardSize; i++) {
			TableRow row = (TableRow) boardTable.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				View cell = row.getChildAt(j);
				cell.setLayoutParams(new TableRow.LayoutParams(newCellSize, newCellSize));
			}
		}

		ViewGroup.LayoutParams params = winningLine.getLayoutParams();
		// A line whose width is 0 or not positive, or that is not in a RelativeLayout, is left
		// alone.
		if (params instanceof RelativeLayout.LayoutParams && params.width > 0) {
			RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) params;
			// Each value is turned into cells first, then back into pixels; a width of 320 at 64
			// is 5 cells, which becomes 400 at 80.
			lineParams.width = lineParams.width / oldCellSize * newCellSize;
			lineParams.height = lineParams.height / oldCellSize * newCellSize;
			lineParams.topMargin = lineParams.topMargin / oldCellSize * newCellSize;
			lineParams.leftMargin = lineParams.leftMargin / oldCellSize * newCellSize;
			winningLine.setLayoutParams(lineParams);
		}

		// Multiplies before dividing; a horizontal scroll of 640 at 64 becomes 800 at 80, keeping
		// the same cell at the left edge.
		SetScrollViewerPosition(horizontalScrollView.getScrollX() * newCellSize / oldCellSize,
				verticalScrollView.getScrollY() * newCellSize / oldCellSize);
		// Asks the table to lay out again with the new cell sizes.
		boardTable.requestLayout();
	}
}
