/*
 * Holds the values the costume list reads for one entry: an id, icon and status-icon file names, a
 * title key and a lock state, all set in the constructor. Only the selection flag is public and
 * writable.
 */
package biz.obralin.toonrunner;

public class CostumeItem {
	private String mId;
	private String mIconFile;
	private String mTitleKey;
	private String mStatusIcon;
	private String mAction;
	private String mHatName;
	private String mItemCode;
	private String mUpgradeItemCode;
	private String mDescription;
	private String mFuncDescription;
	private String mFuncUpgDescription;
	private boolean mIsLocked;
	/**
	 * Read directly by the adapter and the row holder. The first item with this flag set counts as
	 * the selected row.
	 */
	public boolean mSelected;
	
	public CostumeItem(String id, String iconFile, String titleKey, String statusIcon, boolean selected, boolean lockedState) {
		this.mId = id;
		this.mIconFile = iconFile;
		this.mTitleKey = titleKey;
		this.mStatusIcon = statusIcon;
		this.mSelected = selected;
		this.mIsLocked = lockedState;
	}
	
	public String getIconFileName() {
		return mIconFile;
	}
	
	public String getId() {
		return mId;
	}
	
	public String getStatusIcon() {
		return mStatusIcon;
	}
	
	public String getTitleLocKey() {
		return mTitleKey;
	}
	
	public boolean isLocked() {
		return mIsLocked;
	}
}
