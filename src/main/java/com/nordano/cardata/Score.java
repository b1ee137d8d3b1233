/*
 * Plain data holder for a date, a nullable score and a total.
 */
package com.nordano.cardata;

public class Score {
	public String date;
	public Integer score;
	public int total;

}
