/*
 * Serializable record of one station's name, stream URL and three image URLs. Only
 * setRadioStreamUrl is public, which lets code outside this package swap a playlist link for its
 * resolved stream; the other setters are package-private.
 */
package obnobex.mactechinteractiv.obnobex.Radio_utils;

import java.io.Serializable;

public class RSSItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _radioHttpImageUrl = null;
	/**
	 * The name starts empty while the URLs start null, so a missing radioName element still yields
	 * a usable string.
	 */
	private String _radioName = "";
	private String _radioThumbnailUrl = null;
	private String _radioLogoUrl = null;
	private String _radioStreamUrl = null;

	// setters
	void setRadioHttpImageUrl(String value) { 
		this._radioHttpImageUrl = value;
	}

	void setRadioName(String value) { 
		this._radioName = value;
	}

	void setRadioThumbnailUrl(String value) { 
		this._radioThumbnailUrl = value;
	}

	void setRadioLogoUrl(String value) { 
		this._radioLogoUrl = value;
	}

	public void setRadioStreamUrl(String value) { 
	  	this._radioStreamUrl = value;
	}
 
	// getters 
	public String getRadioHttpImageUrl(){ 
		return this._radioHttpImageUrl;
	}
	 
	public String getRadioName(){  
		return this._radioName;
	}

	public String getRadioThumbnailUrl(){
		return this._radioThumbnailUrl;
	}

	public String getRadioLogoUrl(){
		return this._radioLogoUrl;
	}

	public String getRadioStreamUrl(){
		return this._radioStreamUrl;
	}
}
