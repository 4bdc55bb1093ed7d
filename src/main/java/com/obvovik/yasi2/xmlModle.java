/*
 * A plain data holder for one scored word: a name, an index and an integer word score, each set
 * and read through its accessors.
 */
package com.obvovik.yasi2;

/**
 * One scored word of a pronunciation result.
 */
public class xmlModle {
	private String name;
	private String index;
	private int DanCiScore;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public int getDanCiScore() {
		return DanCiScore;
	}

	public void setDanCiScore(int danCiScore) {
		DanCiScore = danCiScore;
	}
}
