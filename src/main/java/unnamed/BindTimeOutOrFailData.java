/*
 * Immutable value holder describing one bind timeout or failure screen: title, description, image
 * resource id, button text, AP-entry text, the class the button click targets, and two Bundles.
 * Everything is set once in the constructor and only read through getters. No field is checked for
 * null.
 */
package unnamed;

import android.os.Bundle;

public class BindTimeOutOrFailData {

    private CharSequence title;
    private CharSequence desc;
    private int imgId;
    private CharSequence btnText;
    private CharSequence enterApTxt;
    /**
     * Class used as the target of the button click; may be null, since the constructor does not
     * check it.
     */
    private Class<?> btnClickIntentCls;
    private Bundle extras;
    private Bundle intentExtras;

    /**
     * Stores each argument as given; the Bundles are kept by reference, so later changes to them
     * show through the getters.
     */
    public BindTimeOutOrFailData(CharSequence title, CharSequence desc, int imgId,
                                 CharSequence btnText, CharSequence enterApTxt,
                                 Class<?> btnClickIntentCls, Bundle extras, Bundle intentExtras){
        this.title = title;
        this.desc = desc;
        this.imgId = imgId;
        this.btnText = btnText;
        this.enterApTxt = enterApTxt;
        this.btnClickIntentCls = btnClickIntentCls;
        this.extras = extras;
        this.intentExtras = intentExtras;
    }

    public Bundle getExtras(){
        return  extras;
    }

    public Bundle getIntentExtras(){
        return  intentExtras;
    }

    public int getImgId(){
        return imgId;
    }

    public CharSequence getTitle(){
        return title;
    }

    public CharSequence getDesc(){
        return desc;
    }

    public CharSequence getBtnText(){
        return btnText;
    }

    public CharSequence getEnterApTxt(){
        return enterApTxt;
    }

    public Class<?> getBtnClickIntentCls(){
        return btnClickIntentCls;
    }

	/**
	 * The result includes every field except the two Bundles, so extras never appear in logs built
	 * from this method.
	 */
	public String toString()
	{
		return new StringBuilder()
				.append("BindTimeOutOrFailData{")
				.append("title=")
				.append(title)
				.append(", desc=")
				.append(desc)
				.append(", imgId=")
				.append(imgId)
				.append(", btnText=")
				.append(btnText)
				.append(", enterApTxt=")
				.append(enterApTxt)
				.append(", btnClickIntentCls=")
				.append(btnClickIntentCls)
				.append("}")
				.toString();
	}
}
