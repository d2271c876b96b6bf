/*
 * Carries one app to promote, built either from a bundled drawable id, which sets isDrawable, or
 * from a Parse-hosted picture with an optional ad link.
 */
package net.weltevia.kidsworld.data;

import com.parse.ParseFile;

public class PromotedApp {
	
	public final String name, packageName, info;
	public ParseFile pic;
	public Boolean isNew = false;
	public String adLink;
	public int drawable;
	
	public Boolean isDrawable = false;
	public Boolean isAd = false;
	
	
	public PromotedApp(String name, String packageName, String adLink, ParseFile pic, String info, Boolean isNew){
		this.name = name;
		this.packageName = packageName;
		this.adLink = adLink;
		this.info = info;
		this.pic = pic;
		this.isNew = isNew;
		
		// Only a non-null adLink marks the entry as an ad; the drawable constructor never does.
		if(adLink != null){
			this.isAd = true;
		}
	}
	
	public PromotedApp(String name, String packageName, int drawable, String info){
		this.name = name;
		this.packageName = packageName;
		this.drawable = drawable;
		this.isDrawable = true;
		this.info = info;
	}
	
}
