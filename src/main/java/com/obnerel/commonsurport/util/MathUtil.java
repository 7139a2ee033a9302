/*
 * One shared Random serves all bounded draws.
 */
package com.obnerel.commonsurport.util;

import java.util.Random;

/**
 * 数学工具。
 */
public class MathUtil {
	private static final Random sRandom = new Random();

	/**
	 * @return [0, n) 内的随机整数；n 不大于 0 时返回 0
	 */
	public static int getRandomInt(int n) {
		// Guards nextInt, which throws for a bound that is not positive.
		if (n <= 0) {
			return 0;
		}
		return sRandom.nextInt(n);
	}
}
