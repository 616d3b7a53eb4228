/*
 * Serializable bag of UI settings: image names, dialog and tab texts, a tab font size, and several
 * colors. Each color is kept as three separate int channels. Every color setter takes red, green
 * and blue in that order, and its getter returns a new three-element array in the same order, so
 * callers read indices 0, 1 and 2 as R, G and B. Pair getters for strings likewise return new
 * arrays in the setter's argument order. Fields never set read as 0 or null, so an unset color
 * comes back as {0,0,0}.
 */
package com.wellavia.media;

import java.io.Serializable;

import org.appcelerator.kroll.common.Log;

	public class	Param implements Serializable {
		
		private String backimg,proCheckimg,bgCheckimg,deleteImg,textImage,textVideo,textOk,textQuestion,textCancel,testNoSelection;
		private int barRcolor,barGcolor,barBcolor,bgRcolor,bgGcolor,bgBcolor,
		fontRcolor,fontGcolor,fontBcolor,proTabRcolor,proTabGcolor,proTabBcolor,
		bgTabRcolor,bgTabGcolor,bgTabBcolor,tabFontRcolor,tabFontGcolor,tabFontBcolor,
		tabFontSize,downBarRcolor,downBarGcolor,downBarBcolor;
		

	public void setTextNoSelection(String testNoSelection) {
			this.testNoSelection = testNoSelection;
		}
		
		public String getTextNoSelection() {
			return testNoSelection;
		}
		
		
		
		public void setDownBarColor(int downBarRcolor,int downBarGcolor,int downBarBcolor) {
			this.downBarRcolor = downBarRcolor;
			this.downBarGcolor = downBarGcolor;
			this.downBarBcolor = downBarBcolor;
			// The only setter that logs. It writes the three channels through Titanium's Log under
			// the tag "moe".
			Log.i("moe","DownBarColor = "+downBarRcolor+","+downBarGcolor+","+downBarBcolor);
		}


		public int[] getDownBarColor() {
			// A fresh array is built on each call, so changing it does not alter the stored
			// channels.
			return new int[]{downBarRcolor,downBarGcolor,downBarBcolor};
		}




	/**
	 * The arguments come in cancel, ok, question order, and each is read back through its own
	 * getter.
	 */
	public void setTextForDialog(String textCancel,String textOk,String textQuestion) {
		this.textOk = textOk;
		this.textQuestion = textQuestion;
		this.textCancel = textCancel;
	}
	public String getTextOk() {
		return textOk;
		
	}
	public String getTextQuestion() {
		return textQuestion;
	}
	public String getTextCancel(){
		return textCancel;
	}
		public void setTabText(String textImage,String textVideo) {
			this.textImage = textImage;
			this.textVideo = textVideo;
		}
		
		public String[] getTabText() {
			// Index 0 is the image tab text and index 1 the video tab text.
			return new String[]{textImage,textVideo};
		}
		
		
		public void setCheckImg(String proCheckimg,String bgCheckimg) {
			this.proCheckimg = proCheckimg;
			this.bgCheckimg = bgCheckimg;
		}
		
		public String[] getCheckImg() {
			// Index 0 is proCheckimg and index 1 bgCheckimg.
			return new String[]{proCheckimg,bgCheckimg};
		}
		
		
		
		public void setDeleteImg(String deleteImg) {
			this.deleteImg = deleteImg;
		}
		
		public String getDeleteImg() {
			return deleteImg;
		}
		
		public void setBarColor(int barRcolor,int barGcolor,int barBcolor) {
			// The channels are assigned in blue, green, red order, but each field gets its
			// matching parameter, so getBarColor still returns R, G, B.
			this.barBcolor = barBcolor;
			this.barGcolor = barGcolor;
			this.barRcolor = barRcolor;
			
		}
		
		public int[] getBarColor() {
			return new int[]{barRcolor,barGcolor,barBcolor};
		}
		
		public void setBgColor(int bgRcolor,int bgGcolor,int bgBcolor) {
			this.bgRcolor = bgRcolor;
			this.bgGcolor = bgGcolor;
			this.bgBcolor = bgBcolor;
		}
		
		public int[] getBgColor() {
			return new int[]{bgRcolor,bgGcolor,bgBcolor};
		}
		
		
		
		public void setfontColor(int fontRcolor,int fontGcolor,int fontBcolor) {
			this.fontRcolor = fontRcolor;
			this.fontGcolor = fontGcolor;
			this.fontBcolor = fontBcolor;
		}
		
		public int[] getfontColor() {
			return new int[]{fontRcolor,fontGcolor,fontBcolor};
		}
		
		
		public void setproTabColor(int proTabRcolor,int proTabGcolor,int proTabBcolor) {
			this.proTabRcolor = proTabRcolor;
			this.proTabGcolor = proTabGcolor; 
			this.proTabBcolor = proTabBcolor;
		}
		
		public int[] getproTabColor() {
			return new int[]{proTabRcolor,proTabGcolor,proTabBcolor};
		}
		
		public void setbgTabColor(int bgTabRcolor,int bgTabGcolor,int bgTabBcolor) {
			this.bgTabRcolor = bgTabRcolor;
			this.bgTabGcolor = bgTabGcolor;
			this.bgTabBcolor = bgTabBcolor;
		}
		
		public int[] getbgTabColor() {
			return new int[]{bgTabRcolor,bgTabGcolor,bgTabBcolor};
		}
		
		
		
		/**
		 * The size is stored apart from the channels: getTabFontColor returns only the three
		 * colors, and getTabFontSize returns the size.
		 */
		public void setTabFontColorWithSize(int tabFontRcolor, int tabFontGcolor,int tabFontBcolor,int tabFontSize) {
			this.tabFontRcolor = tabFontRcolor;
			this.tabFontGcolor = tabFontGcolor;
			this.tabFontBcolor = tabFontBcolor;
			this.tabFontSize = tabFontSize;
		}
		
		public int[] getTabFontColor() {
			return new int[]{tabFontRcolor,tabFontGcolor,tabFontBcolor};
		}
		public int getTabFontSize() {
			return tabFontSize;
		}
		
		
		
		public void setBackimg(String backimg) {
			this.backimg = backimg;
		}
		
		public String getBackimg() {
			return backimg;
		}
				
	}
