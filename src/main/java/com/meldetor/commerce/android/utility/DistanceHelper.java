/*
 * Converts between kilometres and miles with fixed factors and formats distances for display.
 */
package com.meldetor.commerce.android.utility;

import java.text.DecimalFormat;

public class DistanceHelper {
	
	private static final double kilometersPerMile = 1.60934;
	private static final double milesPerKilometer = 0.621371;

	public static double kilometersToMiles(double kilometers) {
		return kilometers * milesPerKilometer;
	}

	public static double milesToKilometers(double miles) {
		return miles * kilometersPerMile;
	}

	/**
	 * Values of 10 and above round to whole numbers (12.6 gives "13"); smaller values keep at most
	 * one decimal (3.46 gives "3.5", 4.0 gives "4").
	 */
	public static String getFormattedDistance(double rawDistance) {
		String distance;

		if (rawDistance >= 10) {
			distance = String.valueOf(Math.round(rawDistance));
		} else {
			DecimalFormat df = new DecimalFormat("#.#");
			distance = df.format(rawDistance);
		}

		return distance;
	}
	
}
