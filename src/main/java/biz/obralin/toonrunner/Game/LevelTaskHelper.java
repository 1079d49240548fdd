package biz.obralin.toonrunner.Game;

import biz.obralin.toonrunner.ToonInGameJNI;

import java.text.NumberFormat;

/**
 * Some static functions that help display task (objective) information
 */
public class LevelTaskHelper
{
	/**
	 * Formats a number for progress counters
	 *
	 * @param count The number
	 * @param max  The maximum value
	 * @return A string containing the two numbers separated by a '/'
	 */
	public static String formatProgress(int count, int max)
	{
		return formatProgressAt(count, max, 1);
	}

	/**
	 * Formats a number for progress counters
	 * @param count The number
	 * @param max  The maximum value
	 * @param ratio A float value defining where within the progress (0.0 - 1.0) to show on the progress text
	 * @return A string containing the two numbers separated by a '/'
	 */
	public static String formatProgressAt(int count, int max, float ratio)
	{
		// Clamps ratio to 0..1. The ratio scales count, never max, e.g. count 40, max 50, ratio
		// 0.5 gives "20 / 50".
		ratio = Math.max(Math.min(ratio, 1), 0);
		// The cast truncates toward zero, so 0.99 of 3 shows as 2.
		int value = (int) (ratio * count);
		// Both numbers get the default locale's grouping, e.g. "1,200 / 5,000" in English.
		return String.format("%s / %s", NumberFormat.getNumberInstance().format(value), NumberFormat.getNumberInstance().format(max));
	}

	/**
	 * Gets the task's object name
	 *
	 * @param typeName The task's type
	 * @return the task's object name
	 */
	public static String getTaskObjectName(String typeName)
	{
		String objectName = ToonInGameJNI.getTaskTypeLocObjectName(typeName);
		return AlravanLocalization.Translate(objectName);
	}

	/**
	 * Returns the description for this task with the number of required items
	 *
	 * @param typeName The task's type
	 * @param required number of required items
	 * @return the loc description (the actual description), requires this task's number
	 */
	public static String getTaskDescriptionForCount(String typeName, int required)
	{
		// ReachEnd has no count, so it takes the plain description. Other types fill the "number"
		// placeholder with required. A null typeName throws here.
		if (typeName.compareTo("ReachEnd") == 0){
			return getTaskDescription(typeName);
		} else {
			String description = ToonInGameJNI.getTaskTypeLocDescriptionRequired(typeName);
			return AlravanLocalization.Translate(description, "number", required);
		}
	}

	/**
	 * Gets the icon's names for the task type
	 *
	 * @param typeName The task's type
	 * @param large True for large icon name
	 * @return the task's icon name
	 */
	public static String getTaskIconName(String typeName, boolean large)
	{
		return ToonInGameJNI.getTaskTypeIconName(typeName, large);
	}

	/**
	 * Gets the actions's name for a task type
	 *
	 * @return loc action name (verb) of the task
	 */
	public static String getTaskActionName(String typeName)
	{
		String actionName = ToonInGameJNI.getTaskTypeLocActionName(typeName);
		return AlravanLocalization.Translate(actionName);
	}

	/**
	 * Gets the description for the task type
	 *
	 * @return The actual task description, no dependency to task's number of items
	 */
	public static String getTaskDescription(String typeName){
		String description = ToonInGameJNI.getTaskTypeLocDescription(typeName);
		return AlravanLocalization.Translate(description);
	}
}
