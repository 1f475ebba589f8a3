/*
 * Holds static helpers over raw-typed lists and arrays: converting between File arrays,
 * absolute-path lists and MediaFile lists, splitting arrays into fixed-size chunks, drawing a
 * random percentage chance, and rendering lists or files as text for logs. The methods share no
 * state and each stands alone. Element types are assumed by cast, so an element of any other type
 * throws ClassCastException at the cast.
 */
package app.ui;

import com.elrerex.app.privacygallery.model.MediaFile;

import app.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public abstract class CollectionUtil {
	public static ArrayList filesToPaths(File[] fileList) {
		ArrayList paths = new ArrayList();
		// A null element throws NullPointerException here; filesToNonNullPaths skips nulls
		// instead.
		for (File file : fileList) {
			paths.add(file.getAbsolutePath());
		}
		return paths;
	}

	public static List filesToNonNullPaths(File[] fileList) {
		List paths = new ArrayList();
		for (File file : fileList) {
			if (file != null) {
				paths.add(file.getAbsolutePath());
			}
		}
		return paths;
	}

	public static boolean isIndexInRange(int index, int size) {
		// True for 0 through size - 1; a negative index, or a size of zero or less, gives false.
		return index > -1 && index < size;
	}

	/**
	 * Null-safe check if the specified list is empty.
	 * <p>
	 * Null returns true.
	 *
	 * @param coll  the list to check, may be null
	 * @return true if empty or null
	 */
	public static boolean isEmptyList(List coll) {
		return (coll == null || coll.size() == 0);
	}

	public interface Callback {
		void onComplete();
	}

	public static int maxOf(int[] arr) {
		// The maximum is seeded from the first element, so an empty array throws
		// ArrayIndexOutOfBoundsException.
		int max = arr[0];
		for (int i = 0; i < arr.length; ++i) {
			if (arr[i] > max) {
				max = arr[i];
			}
		}
		return max;
	}

	public static File[] mediaFilesToFiles(ArrayList files) {
		if (files == null) {
			// A null list gives a null array rather than an empty one.
			return null;
		}
		File[] resultArray = new File[files.size()];
		for (int i = 0; i < files.size(); ++i) {
			resultArray[i] = new File(((MediaFile)files.get(i)).filePath);
		}
		return resultArray;
	}

	public static List chunk(Object[] inputArr, int chunkSize) {
		// For example, 7 items with chunkSize 3 give wholeNum 2 and remaining 1, producing slices
		// [0,3), [3,6) and [6,7); a chunkSize of 0 throws ArithmeticException.
		int wholeNum = (inputArr.length / chunkSize);
		int remaining = (inputArr.length % chunkSize);
		List result = new ArrayList();
		int lastIndex = 0;
		for (int i = 0; i < wholeNum; ++i) {
			lastIndex = (i*chunkSize);
			result.add(Arrays.copyOfRange(inputArr, lastIndex, (lastIndex + chunkSize)));
		}
		if (remaining > 0) {
			lastIndex = (wholeNum*chunkSize);
			result.add(Arrays.copyOfRange(inputArr, lastIndex, (lastIndex + remaining)));
		}
		return result;
	}

	public static boolean isWithProbability(int probabilityPercent) {
		// nextInt(100) yields 0 to 99, so probabilityPercent 30 succeeds for 30 of the 100 values;
		// 0 or less never succeeds and 100 or more always does.
		final int rand = new Random().nextInt(100);
		AppLog.info("LangUtil", "withProbability: " + rand);
		return rand < probabilityPercent;
	}

	public static File[] stringsToFiles(List paths) {
		File[] resultArray = new File[paths.size()];
		for (int i = 0; i < paths.size(); ++i) {
			resultArray[i] = new File((String)paths.get(i));
		}
		return resultArray;
	}

	public static String filesToString(File[] files) {
		final StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf('['));
		for (File file : files) {
			// Every entry, the last included, gets a trailing comma and space, so two files give
			// "[/a, /b, ]".
			sb.append(file.getAbsolutePath()).append(String.valueOf(',')).append(' ');
		}
		sb.append(String.valueOf(']'));
		return sb.toString();
	}

	public static String listToString(List list) {
		if (list == null) return null;
		final StringBuffer sb = new StringBuffer();
		final int SIZE = list.size();
		for (int i = 0; i < SIZE; ++i) {
			// At most the first six items (indices 0 to 5) are printed; a seventh adds the
			// ellipsis line instead, and the total count is always appended.
			if (i > 5) {
				sb.append("......\n");
				break;
			}
			sb.append(list.get(i).toString()).append('\n');
		}
		sb.append("Total: " + SIZE);
		return sb.toString();
	}

	public static String listToJoinedString(List list) {
		if (list == null) return null;
		final StringBuffer sb = new StringBuffer();
		final int SIZE = list.size();
		sb.append('[');
		for (int i = 0; i < SIZE; ++i) {
			// Commas go only between items, e.g. [a,b,c]; an empty list gives [].
			sb.append(list.get(i).toString()).append((i < SIZE - 1) ? "," : "");
		}
		sb.append(']');
		return sb.toString();
	}

	public static Long[] toLongArray(ArrayList longArrayList) {
		int size = longArrayList.size();
		Long[] result = new Long[size];
		for (int i = 0; i < size; i++) {
			result[i] = (Long) longArrayList.get(i);
		}
		return result;
	}

	public static String joinBracketed(List strList) {
		if (strList == null) return null;

		final StringBuffer sb = new StringBuffer();
		// The unchecked cast means a non-String element throws ClassCastException during
		// iteration.
		for (String item : (List<String>) strList) {
			sb.append("[").append(item).append("]").append("\n");
		}
		return sb.toString();
	}

}
