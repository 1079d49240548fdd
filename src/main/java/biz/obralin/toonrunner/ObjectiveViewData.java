/*
 * Holds one objective's status text, image name, and completed and checked flags for a row shown
 * by ObjectiveViewAdapter.
 */
package biz.obralin.toonrunner;

public class ObjectiveViewData
{
	public String text;
	public String imageName;
	public boolean completed = false;
	public boolean checked;

	/**
	 * Checked always follows completed here. setStatusWithChecked lets the two differ.
	 */
	public void setStatus(String status, boolean isCompleted)
	{
		text = status;
		completed = isCompleted;
		checked = isCompleted;
	}
	
	public void setStatusWithChecked(String status, boolean isCompleted, boolean isChecked)
	{
		text = status;
		completed = isCompleted;
		checked = isChecked;
	}
	
	public boolean isCompleted()
	{
		return completed;
	}
	
	public ObjectiveViewData()
	{
	}
	
	/**
	 * The objective starts unchecked even when isCompleted is true.
	 */
	public ObjectiveViewData(String image, String status, boolean isCompleted)
	{
		imageName = image;
		setStatusWithChecked(status, isCompleted, false);
	}
}
