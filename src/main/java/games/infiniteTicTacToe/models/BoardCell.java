package games.infiniteTicTacToe.models;

/**
 * One board position: x is the row, y the column. Cells are equal by position and are ordered by
 * column, then row, so a sorted sequence starts at its side-A end.
 */
public class BoardCell implements Comparable<BoardCell> {
	public int x;
	public int y;

	public BoardCell(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof BoardCell)) {
			return false;
		}
		BoardCell cell = (BoardCell) other;
		return this.x == cell.x && this.y == cell.y;
	}

	@Override
	public int hashCode() {
		return this.x * 1000 + this.y;
	}

	@Override
	public int compareTo(BoardCell other) {
		if (this.y != other.y) {
			return Integer.compare(this.y, other.y);
		}
		return Integer.compare(this.x, other.x);
	}

	@Override
	public String toString() {
		return "(" + this.x + "," + this.y + ")";
	}
}
