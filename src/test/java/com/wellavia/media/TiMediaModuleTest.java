/*
 * Tests the media module's gallery. showImageVideo packs colours, texts and images into a Param
 * extra for ImageVideoActivity. That activity lists the app's external-files pictures and videos
 * in a grid on two tabs. Tapping a picture opens ImageShowActivity, and tapping a video reports
 * its path through getSelectVideoUrl. In select mode the activity asks the script to confirm with
 * requestDelDialog, and files are deleted only when the script calls requestDelDatas. setUp writes
 * six small files, including one in a subdirectory and a .txt file that appears in neither tab.
 */
package com.wellavia.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellavia.media.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.appcelerator.titanium.TiApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = TiApplication.class)
// ImageShowActivity's pages decode their files with ImageDecoder, which needs native graphics.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiMediaModuleTest {
	private File dir;
	private Activity root;
	private TiMediaModule module;
	/**
	 * Argument maps of the getSelectVideoUrl and requestDelDialog events, in the order they fired.
	 */
	private final List<HashMap> videoUrls = new ArrayList<>();
	private final List<HashMap> delDialogs = new ArrayList<>();

	@Before
	public void setUp() throws IOException {
		TiApplication app = (TiApplication) RuntimeEnvironment.getApplication();
		dir = app.getExternalFilesDir(null);
		// Every file gets the same 4 by 4 PNG bytes whatever its extension, so any file that is
		// listed also decodes.
		for (String name : new String[] { "a.jpg", "b.png", "shots/c.jpeg", "clip1.mp4", "clip2.mp4", "notes.txt" }) {
			File file = new File(dir, name);
			// Creates the shots subdirectory for c.jpeg.
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		TiMediaModule.onAppCreate(app);
		root = Robolectric.buildActivity(Activity.class).setup().get();
		module = new TiMediaModule();
		module.addEventListener("getSelectVideoUrl", (self, args) -> videoUrls.add(args));
		module.addEventListener("requestDelDialog", (self, args) -> delDialogs.add(args));
	}

	private ImageVideoActivity showImageVideo() {
		HashMap<String, Object> params = new HashMap<>();
		// For colour i the RGB values are 10i, 10i+1 and 10i+2. proTab, at index 3, becomes 30,
		// 31, 32, and bgTab, at index 4, becomes 40, 41, 42.
		String[] colours = { "bar", "bg", "font", "proTab", "bgTab", "tabFont", "downBar" };
		for (int i = 0; i < colours.length; i++) {
			params.put(colours[i] + "Rcolor", 10 * i);
			params.put(colours[i] + "Gcolor", 10 * i + 1);
			params.put(colours[i] + "Bcolor", 10 * i + 2);
		}
		params.put("tabFontSize", 14);
		params.put("textImage", "Pictures");
		params.put("textVideo", "Videos");
		params.put("textCancel", "No");
		params.put("textOk", "Yes");
		params.put("textQuestion", "Delete?");
		params.put("noSelect", "Nothing selected");
		// All four images point at the 4 by 4 b.png, so their loaded widths are known.
		for (String image : new String[] { "backimg", "deleteImg", "proCheckImg", "bgCheckImg" }) {
			params.put(image, "file://" + dir + "/b.png");
		}
		module.showImageVideo(params);

		Intent intent = shadowOf(root).getNextStartedActivity();
		assertEquals(ImageVideoActivity.class.getName(), intent.getComponent().getClassName());
		Param param = (Param) intent.getSerializableExtra("PARAM");
		assertArrayEquals(new int[] { 30, 31, 32 }, param.getproTabColor());
		assertArrayEquals(new String[] { "Pictures", "Videos" }, param.getTabText());
		assertEquals("Nothing selected", param.getTextNoSelection());
		assertEquals("file://" + dir + "/b.png", param.getDeleteImg());
		// The intent carrying the Param starts the real activity, and the idle lets its posted
		// loading finish.
		ImageVideoActivity activity = Robolectric.buildActivity(ImageVideoActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** The app's R is generated but built only with the application's part: ids by name. */
	private static int id(String name) {
		// Resolves an id by name in the app's package, since the ids are not reachable as
		// constants.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.ralnoto.a380ex");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static GridView grid(Activity activity) {
		return (GridView) activity.findViewById(id("mygridview"));
	}

	private static View cell(Activity activity, int position, int id) {
		return grid(activity).getChildAt(position).findViewById(id);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Collects each adapter item's location path in grid order.
	 */
	private static List<String> paths(GridView grid) {
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			paths.add(((Bean) grid.getAdapter().getItem(i)).getLocationPath());
		}
		return paths;
	}

	private List<String> files(String... names) {
		List<String> paths = new ArrayList<>();
		for (String name : names) {
			paths.add(new File(dir, name).getAbsolutePath());
		}
		return paths;
	}

	/**
	 * Taps a picture cell and checks that the viewer's "image_path" extra lists the expected files
	 * in order. It then starts the viewer and returns its ViewPager, the first child of the
	 * content root's first child.
	 */
	private ViewPager tapPicture(ImageVideoActivity activity, int position, String... expected) {
		cell(activity, position, id("imageView")).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertArrayEquals(files(expected).toArray(), intent.getStringArrayExtra("image_path"));
		Activity show = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) show.findViewById(android.R.id.content)).getChildAt(0);
		return (ViewPager) layout.getChildAt(0);
	}

	@Test
	public void galleryListsTheAppsFilesAndHandsOnTaps() {
		ImageVideoActivity activity = showImageVideo();
		// The first tab lists only the pictures, including the one in the subdirectory; the videos
		// and notes.txt are left out.
		assertEquals(files("a.jpg", "b.png", "shots/c.jpeg"), paths(grid(activity)));
		// The delete icon comes from b.png, which is 4 pixels wide.
		assertEquals(4, ((BitmapDrawable) ((ImageView) activity.findViewById(id("del"))).getDrawable()).getBitmap().getWidth());

		ViewPager pager = tapPicture(activity, 1, "a.jpg", "b.png", "shots/c.jpeg");
		// The viewer opens on the tapped picture, and its pager holds a single child, a PhotoView.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, pager.getChildCount());
		assertTrue(pager.getChildAt(0) instanceof PhotoView);

		View videoTab = activity.findViewById(17895698);
		videoTab.performClick();
		idle();
		// After the tab switch the selected tab takes the proTab colour and the other one the
		// bgTab colour.
		assertEquals(Color.rgb(30, 31, 32), ((ColorDrawable) videoTab.getBackground()).getColor());
		assertEquals(Color.rgb(40, 41, 42), ((ColorDrawable) activity.findViewById(17895697).getBackground()).getColor());
		assertEquals(files("clip1.mp4", "clip2.mp4"), paths(grid(activity)));
		cell(activity, 1, id("imageView")).performClick();
		// Tapping a video reports its path to the script instead of opening the viewer.
		assertEquals(files("clip2.mp4").get(0), videoUrls.get(0).get("selectVideoUrl"));
	}

	@Test
	public void selectModeCountsTheChecksAndDeletesThePicturesThroughTheScript() {
		ImageVideoActivity activity = showImageVideo();
		// The edit button is the first child of the third child of the bar that holds the tabs
		// three levels up.
		ViewGroup actionBar = (ViewGroup) activity.findViewById(17895697).getParent().getParent().getParent();
		TextView edit = (TextView) ((ViewGroup) actionBar.getChildAt(2)).getChildAt(0);
		edit.performClick();
		activity.findViewById(id("del")).performClick();
		// Deleting in edit mode with nothing checked only shows the noSelect text.
		assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
		edit.performClick();
		// A second click leaves edit mode and hides the selection bar.
		assertEquals(View.GONE, activity.findViewById(id("mgroup")).getVisibility());

		cell(activity, 0, id("imageView")).performLongClick();
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(id("mgroup")).getVisibility());
		// A long press enters select mode with the pressed picture already checked, out of three.
		assertEquals("1/3", text(activity, id("picture_count")));
		((CheckBox) cell(activity, 2, id("del_ckBox"))).setChecked(true);
		assertEquals("2/3", text(activity, id("picture_count")));
		activity.findViewById(id("del")).performClick();
		// Delete does not remove files itself; it asks the script to confirm, naming the "image"
		// kind.
		assertEquals("image", delDialogs.get(0).get("delete"));
		HashMap<String, Object> content = new HashMap<>();
		content.put("content", "image");
		// The script's confirmation for the same kind is what deletes the checked files.
		module.requestDelDatas(content);
		idle();
		assertFalse(new File(dir, "a.jpg").exists());
		assertEquals(files("b.png"), paths(grid(activity)));
		// Only b.png is left, and select mode is closed.
		assertEquals(View.GONE, activity.findViewById(id("mgroup")).getVisibility());

		// The viewer pages the pictures that are left.
		assertEquals(0, tapPicture(activity, 0, "b.png").getCurrentItem());
	}

	@Test
	public void deletingAVideoLeavesNoCheckBeyondTheShorterList() {
		ImageVideoActivity activity = showImageVideo();
		activity.findViewById(17895698).performClick();
		idle();
		// Long-pressing the second video's play button checks that video.
		cell(activity, 1, id("play_tub")).performLongClick();
		idle();
		HashMap<String, Object> content = new HashMap<>();
		content.put("content", "video");
		module.requestDelDatas(content);
		idle();
		assertEquals(files("clip1.mp4"), paths(grid(activity)));
		cell(activity, 0, id("play_tub")).performLongClick();
		idle();
		((CheckBox) cell(activity, 0, id("del_ckBox"))).setChecked(false);
		// The count reads 0/1, so no check from the deleted second position carries over.
		assertEquals("0/1", text(activity, id("picture_count")));
	}

	@Test
	public void belowAndroid13AnotherAppCannotAskForTheDeletion() throws Exception {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is a static that every test shares, so it is put back in the finally block even
		// if an assertion fails.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
		try {
			ImageVideoActivity activity = showImageVideo();
			cell(activity, 0, id("imageView")).performLongClick();
			idle();
			PackageInfo other = new PackageInfo();
			other.packageName = "com.other.app";
			shadowOf(activity.getPackageManager()).installPackage(other);
			// A broadcast sent from another installed package's context, asking for the deletion,
			// leaves the file in place.
			activity.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("delDatasBrocast").putExtra("value", 1));
			idle();
			assertTrue(new File(dir, "a.jpg").exists());
			HashMap<String, Object> content = new HashMap<>();
			content.put("content", "image");
			// The module's own call still deletes the file on this API level.
			module.requestDelDatas(content);
			idle();
			assertFalse(new File(dir, "a.jpg").exists());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void selectAllChecksEveryVideoAndTheScriptDeletesThem() {
		ImageVideoActivity activity = showImageVideo();
		activity.findViewById(17895698).performClick();
		idle();
		cell(activity, 0, id("play_tub")).performLongClick();
		idle();
		// The first video is checked, out of two.
		assertEquals("1/2", text(activity, id("picture_count")));
		activity.findViewById(id("allselect")).performClick();
		idle();
		// Select all checks the second video as well.
		assertTrue(((CheckBox) cell(activity, 1, id("del_ckBox"))).isChecked());
		activity.findViewById(id("del")).performClick();
		assertEquals("video", delDialogs.get(0).get("delete"));
		HashMap<String, Object> content = new HashMap<>();
		content.put("content", "video");
		module.requestDelDatas(content);
		idle();
		// Both clips are gone, the pictures are untouched and the video grid is empty.
		assertFalse(new File(dir, "clip1.mp4").exists() || new File(dir, "clip2.mp4").exists());
		assertTrue(new File(dir, "a.jpg").exists());
		assertEquals(0, grid(activity).getAdapter().getCount());
	}
}
