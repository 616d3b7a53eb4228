/*
 * Exposes the media picker to Titanium scripts. showImageVideo turns a script dictionary of
 * colors, texts and image paths into a Param and starts ImageVideoActivity with it. The module
 * registers itself as that activity's callback first, so the selected video URL and delete
 * requests come back here and are fired as script events. requestDelDatas works in the other
 * direction, broadcasting a delete request that names the video or picture tab.
 */
package com.wellavia.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;

@Kroll.module(name="TiMedia", id="com.wellavia.media")
public class TiMediaModule extends KrollModule implements ImageVideoActivity.CallbackSelectVideoURL
{
    private static final String LCAT = "TiMediaModule";
    private static final boolean DBG = TiConfig.LOGD;
    private int barRcolor,barGcolor,barBcolor;
    private int bgRcolor,bgGcolor,bgBcolor;
    private int fontRcolor,fontGcolor,fontBcolor;

    private String  proTabPicture,bgTabPicture,proTabVideo,bgTabVideo;


    public TiMediaModule()
    {
        super();
    }

    @Kroll.onAppCreate
    public static void onAppCreate(TiApplication app)
    {
		Log.d(LCAT, "inside onAppCreate");
		// put module init code that needs to run when the application is created
    }

    @Override
    public void getCallbackSelectVideoURL(String selectVideoUrl) {
        // Fires getSelectVideoUrl with the URL under selectVideoUrl, so scripts listen for that
        // event name.
        HashMap event = new HashMap();
        event.put("selectVideoUrl",selectVideoUrl);
        fireEvent("getSelectVideoUrl",event);
    }

    @Override
    public void requestDelDialog(String value) {
        // The value from the activity is forwarded unchanged under the key delete.
        HashMap event = new HashMap();
        event.put("delete",value);
        fireEvent("requestDelDialog",event);
    }

    @Kroll.method
    public void requestDelDatas(HashMap params){

        // Only content equal to video is sent as value 0; any other string, for example image, is
        // sent as 1.
        String btnState=(String)params.get("content");

        Intent intent =  new Intent();
        // The request goes out as a broadcast with the action delDatasBrocast, so only receivers
        // registered for that action get it.
        intent.setAction("delDatasBrocast");
        if(btnState.equals("video"))
            intent.putExtra("value",0);
        else intent.putExtra("value",1);
        getActivity().sendBroadcast(intent);
    }

    @Kroll.method
    public void showImageVideo(HashMap params)
    {

        // The callback is registered before the activity starts so that its selections and delete
        // requests reach this module.
        ImageVideoActivity.setListener(this);
        Param instance = new Param();

        // Each color group is applied only when its keys are present; otherwise its setter is not
        // called. Values go through toString and Integer.parseInt, so 255 or "255" works, but a
        // value like 12.5 throws NumberFormatException.
        if(params.containsKey("barRcolor")&& params.containsKey("barGcolor")&&params.containsKey("barBcolor"))//标题条背景色
            instance.setBarColor(Integer.parseInt(params.get("barRcolor").toString()),Integer.parseInt(params.get("barGcolor").toString()),Integer.parseInt(params.get("barBcolor").toString()));
        if(params.containsKey("bgRcolor")&& params.containsKey("bgGcolor")&&params.containsKey("bgBcolor"))//主界面背景色
            instance.setBgColor(Integer.parseInt(params.get("bgRcolor").toString()),Integer.parseInt(params.get("bgGcolor").toString()),Integer.parseInt(params.get("bgBcolor").toString()));
        if(params.containsKey("fontRcolor")&& params.containsKey("fontGcolor")&&params.containsKey("fontBcolor"))//标题字体颜色
            instance.setfontColor(Integer.parseInt(params.get("fontRcolor").toString()),Integer.parseInt(params.get("fontGcolor").toString()),Integer.parseInt(params.get("fontBcolor").toString()));
        // This group is gated on proTabRcolor and bgTabRcolor; inside it the green and blue keys
        // of both tab colors are read as well.
        if(params.containsKey("proTabRcolor")&& params.containsKey("bgTabRcolor")){//tab标签背景色,选中状态色、未选中状态色
            instance.setproTabColor(Integer.parseInt(params.get("proTabRcolor").toString()), Integer.parseInt(params.get("proTabGcolor").toString()), Integer.parseInt(params.get("proTabBcolor").toString()));
            instance.setbgTabColor(Integer.parseInt(params.get("bgTabRcolor").toString()), Integer.parseInt(params.get("bgTabGcolor").toString()), Integer.parseInt(params.get("bgTabBcolor").toString()));
        }
        // The text size is parsed as an integer together with the three color parts.
        if(params.containsKey("tabFontRcolor")&& params.containsKey("tabFontGcolor")&&params.containsKey("tabFontBcolor")&&params.containsKey("tabFontSize"))//tab选项卡字体颜色
            instance.setTabFontColorWithSize(Integer.parseInt(params.get("tabFontRcolor").toString()),Integer.parseInt(params.get("tabFontGcolor").toString()),Integer.parseInt(params.get("tabFontBcolor").toString()),Integer.parseInt(params.get("tabFontSize").toString()));
        if(params.containsKey("textImage")&& params.containsKey("textVideo"))//tab选项卡文字
            instance.setTabText(params.get("textImage").toString(),params.get("textVideo").toString());

        // The three dialog strings are read without a containsKey check, unlike the optional keys
        // around them.
        instance.setTextForDialog(params.get("textCancel").toString(),params.get("textOk").toString(),params.get("textQuestion").toString());//dialog提示框汉字

        if(params.containsKey("noSelect"))//没有选中任何选项时主线程提示
            instance.setTextNoSelection(params.get("noSelect").toString());

        // Only downBarRcolor is checked; the green and blue parts are read along with it.
        if(params.containsKey("downBarRcolor"))
            instance.setDownBarColor(Integer.parseInt(params.get("downBarRcolor").toString()),Integer.parseInt(params.get("downBarGcolor").toString()),Integer.parseInt(params.get("downBarBcolor").toString()));

        // Image paths pass through resolveUrl before being stored, so the activity receives
        // resolved URLs rather than the raw script values.
        if(params.containsKey("backimg"))
            instance.setBackimg(resolveUrl(null, params.get("backimg").toString()));//返回键图片
        if(params.containsKey("deleteImg"))
            instance.setDeleteImg(resolveUrl(null, params.get("deleteImg").toString()));
        if(params.containsKey("proCheckImg")&& params.containsKey("bgCheckImg"))
            instance.setCheckImg(resolveUrl(null, params.get("proCheckImg").toString()), resolveUrl(null, params.get("bgCheckImg").toString()));


        // The picker starts from the root or current Titanium activity, and the Param travels as a
        // Serializable extra under the key PARAM.
        Activity currentActivity = TiApplication.getAppRootOrCurrentActivity();
        Intent i = new Intent(currentActivity, ImageVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("PARAM", instance);

        i.putExtras(bundle);
        currentActivity.startActivity(i);
    }


    // Methods
	@Kroll.method
	public String example()
    {
		// Logs the call and returns the fixed string hello world to the script.
		Log.d(LCAT, "example called");
		return "hello world";
	}

	@Kroll.getProperty @Kroll.method
	public String getExampleProp()
    {
		// Exposed both as a readable property and as a method; it always returns hello world.
		Log.d(LCAT, "get example property");
		return "hello world";
	}

	@Kroll.setProperty @Kroll.method
	public void setExampleProp(String value)
    {
		// The setter only logs the value and stores nothing, so the getter keeps returning hello
		// world.
		Log.d(LCAT, "set example property: " + value);
	}

}
