/*
 * Plain holder for one feed entry: trimmed tweet text and formatted date, filled by loadTweets.
 */
package com.zalrelin.premier.unofficial;

//-------------------------------------------------------------------------------//
//
//	Tweet class holds tweet and date variable is any tweet item
//
//-------------------------------------------------------------------------------//

public class Tweet {
	String tweet;
	String date;
}
