/*
 * Builds every string formed by taking one character from each of four fixed letter groups, and
 * logs each one. getFinalResult folds the groups pairwise through getTwoLists, which builds the
 * cross product using getCompinations.
 */
package com.mitevan.controller;

import com.mitevan.utilities.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompinationTest {
	static ArrayList<List<String>> list = new ArrayList<List<String>>() {
		{
			// The pattern "(?!^)" splits before every character except the first, so "abc" becomes
			// ["a","b","c"].
			add(Arrays.asList("abc".split("(?!^)")));
			add(Arrays.asList("def".split("(?!^)")));
			add(Arrays.asList("ghi".split("(?!^)")));
			add(Arrays.asList("jkl".split("(?!^)")));
		}
	};

	public static void getFinalResult()
	{
		ArrayList<String> results = new ArrayList<String>();

		for (int i = 0; i < list.size(); i++) {

			// The first pass joins groups 0 and 1 and skips i ahead, so the loop continues at
			// group 2. Example: 3×3 gives 9 strings ("ad".."cf"), then 27, then 81 for "jkl".
			if (i == 0) {
				results = getTwoLists(list.get(i), list.get(i + 1));
				i++;
			} else {
				results = getTwoLists(results, list.get(i));
			}

		}
		for (String result : results)
			Log.normal("==>" + result);
	}

	public static ArrayList<String> getTwoLists(List<String> first,
			List<String> second) {
		ArrayList<String> results = new ArrayList<String>();
		// One results list is passed through every call and appended to, so first-major order is
		// kept: "a" pairings come before "b" pairings.
		for (String characterFirsttList : first)
			results = getCompinations(results, characterFirsttList, second);

		return results;
	}

	public static ArrayList<String> getCompinations(ArrayList<String> results,
			String first, List<String> second) {

		for (String characterSecondtList : second) {
			results.add(first + characterSecondtList);
		}

		return results;
	}
}
