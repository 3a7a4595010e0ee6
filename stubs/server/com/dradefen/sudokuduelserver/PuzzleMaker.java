package com.dradefen.sudokuduelserver;

import java.util.Random;

/**
 * Makes the stand-in server's puzzles: a solved grid with its digits relabelled, its rows shuffled
 * within bands and its columns within stacks, its bands and stacks shuffled and maybe transposed,
 * then with cells emptied (more at higher levels). The solution goes with the puzzle.
 */
class PuzzleMaker {

	private final Random mRandom;

	PuzzleMaker(Random random) {
		mRandom = random;
	}

	/** Returns { puzzle, solution }, each 81 digits row by row, 0 for an empty cell. */
	String[] make(int level) {
		int[] digits = permutation(9);
		int[] rows = lineOrder();
		int[] cols = lineOrder();
		boolean transpose = mRandom.nextBoolean();

		char[] solution = new char[81];
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				int br = transpose ? cols[c] : rows[r];
				int bc = transpose ? rows[r] : cols[c];
				// The base grid (3r + r/3 + c) mod 9 is a valid solved sudoku.
				solution[r * 9 + c] = (char) ('1' + digits[(br * 3 + br / 3 + bc) % 9]);
			}
		}

		char[] puzzle = solution.clone();
		int[] cells = permutation(81);
		for (int i = 0; i < emptyCells(level); i++) {
			puzzle[cells[i]] = '0';
		}
		return new String[] { new String(puzzle), new String(solution) };
	}

	/** 36 empty cells at level 0, six more per level, at most 60. */
	static int emptyCells(int level) {
		return Math.min(60, 36 + 6 * Math.max(0, level));
	}

	/** Bands (or stacks) in random order, and the three lines within each in random order. */
	private int[] lineOrder() {
		int[] bands = permutation(3);
		int[] order = new int[9];
		for (int b = 0; b < 3; b++) {
			int[] within = permutation(3);
			for (int i = 0; i < 3; i++) {
				order[b * 3 + i] = bands[b] * 3 + within[i];
			}
		}
		return order;
	}

	private int[] permutation(int n) {
		int[] p = new int[n];
		for (int i = 0; i < n; i++) {
			p[i] = i;
		}
		for (int i = n - 1; i > 0; i--) {
			int j = mRandom.nextInt(i + 1);
			int t = p[i];
			p[i] = p[j];
			p[j] = t;
		}
		return p;
	}
}
