/*
 * Fills a list adapter with other games and builds one row per game, with a picture, an icon, a
 * description and a store link. loadMoreGame is the entry point, and getCount stays zero until it
 * fills mMoreGames. It can first sync a per-language folder on external storage from an S3 bucket,
 * comparing the version.xml entries before and after the download. It then parses game.xml from
 * that folder, or else from the app's assets, and records the choice in useSDRes. getView reads
 * mMoreGames and useSDRes to build each row. It leaves the chosen links and the package on the
 * picture view's tags for the click listener.
 */
package com.valbetro.moregame;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.valbetro.TribalWarsTD.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MoreGameAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater mInflater;
	private AmazonS3Client mS3Client = null;
	private View.OnClickListener clickListener = null;
	/**
	 * S3 bucket from which both version.xml and the listed game files are fetched.
	 */
	private String mbucketName = "valbetro.moregame";
	/**
	 * Id of the running game; entries in version.xml and game.xml whose id matches it, ignoring
	 * case, are skipped.
	 */
	private String selfGameName = "";
	/**
	 * Source name: first segment of the S3 key prefix, key into each game's specifyUrl map, and
	 * fallback store channel in getView.
	 */
	private String fromAppsName = "";
	/**
	 * Set by callers to ask for an S3 sync on the next loadMoreGame; cleared only after every
	 * changed file has downloaded.
	 */
	public boolean isUpdateMoreGame = false;
	/**
	 * True once game.xml was found on mounted external storage; getView then shows bitmaps decoded
	 * during loading instead of opening assets.
	 */
	private boolean useSDRes = false;

	/**
	 * Rows in display order, one per game.xml entry other than this game; getView indexes it by
	 * position.
	 */
	ArrayList<GameInfo> mMoreGames = new ArrayList<GameInfo>();

	/**
	 * Creates the S3 client on first use and reuses it for every later request.
	 */
	private AmazonS3 getS3() {
		if (mS3Client == null) {
			AWSCredentials ac = new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY",
					"YOUR_AWS_SECRET_KEY");
			mS3Client = new AmazonS3Client(ac);
		}
		return mS3Client;
	}

	/**
	 * Only stores its arguments; no file or network work happens until loadMoreGame.
	 */
	public MoreGameAdapter(Activity c, View.OnClickListener cl, String selfName,
			String fromName) {
		mActivity = c;
		clickListener = cl;
		mInflater = LayoutInflater.from(c);
		mS3Client = null;
		selfGameName = selfName;
		fromAppsName = fromName;
	}

	@Override
	public int getCount() {
		return mMoreGames.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public String getDefaultAndroidUrl() {
		return "https://play.google.com/store/apps/details?id=";
	}

	public String getAndroidUrl() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = mActivity.getPackageManager().getPackageInfo(
					"com.android.vending", 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		String strUrl;
		if (packageInfo == null) {
			Log.i("ideal", "google play not installed");
			strUrl = "https://play.google.com/store/apps/details?id=";
		} else {
			strUrl = "market://details?id=";
		}
		return strUrl;
	}

	public String getDefaultAmazonUrl() {
		return "http://www.amazon.com/gp/mas/dl/android?p=";
	}

	public String getAmazonUrl() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = mActivity.getPackageManager().getPackageInfo(
					"com.amazon.venezia", 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		String strUrl;
		if (packageInfo == null) {
			Log.i("ideal", "amazon appStore not installed");
			strUrl = "http://www.amazon.com/gp/mas/dl/android?p=";
		} else {
			strUrl = "amzn://apps/android?p=";
		}
		return strUrl;
	}

	public String getDefaultSamsungUrl() {
		return "http://www.samsungapps.com/appquery/appDetail.as?appId=";
	}

	public String getSamsungUrl() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = mActivity.getPackageManager().getPackageInfo(
					"com.sec.android.app.samsungapps", 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		String strUrl;
		if (packageInfo == null) {
			Log.i("ideal", "samsung appStore not installed");
			strUrl = "http://www.samsungapps.com/appquery/appDetail.as?appId=";
		} else {
			strUrl = "samsungapps://ProductDetail/";
		}
		return strUrl;
	}

	/**
	 * Keeps only the three known channel names, compared case-sensitively; any other value becomes
	 * null, so getView falls back to fromAppsName.
	 */
	public String CheckSpecifyChannel(String specifyChannel) {
		if (specifyChannel == null) {
			specifyChannel = null;
		} else {
			if (specifyChannel.compareTo("google") == 0
					|| specifyChannel.compareTo("amazon") == 0
					|| specifyChannel.compareTo("samsung") == 0) {
			} else {
				specifyChannel = null;
			}
		}
		return specifyChannel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = mInflater.inflate(R.layout.moregame_item, null);
		ImageView pic, icon;
		TextView desc;
		pic = (ImageView) layout.findViewById(R.id.game_pic);
		icon = (ImageView) layout.findViewById(R.id.game_icon);
		desc = (TextView) layout.findViewById(R.id.game_desc);

		GameInfo gameInfo = mMoreGames.get(position);

		String strUrl = gameInfo.specifyUrl.get(fromAppsName);
		String strDefaultUrl = "";
		// A non-empty per-source URL is used as is, and strDefaultUrl stays empty.
		if (strUrl != null && strUrl.length() != 0) {
		} else if (gameInfo.commonUrl != null
				&& gameInfo.commonUrl.length() != 0) {
			strUrl = gameInfo.commonUrl;
		} else {
			String specifyChannel = CheckSpecifyChannel(gameInfo.specifyChannel);
			if (specifyChannel == null) {
				specifyChannel = fromAppsName;
			}
			if (specifyChannel.compareTo("google") == 0) {
				strUrl = getAndroidUrl();
				strUrl += gameInfo.packagename;
				strDefaultUrl = getDefaultAndroidUrl();
				strDefaultUrl += gameInfo.packagename;
			} else if (specifyChannel.compareTo("amazon") == 0) {
				strUrl = getAmazonUrl();
				strUrl += gameInfo.packagename;
				strDefaultUrl = getDefaultAmazonUrl();
				strDefaultUrl += gameInfo.packagename;
			} else if (specifyChannel.compareTo("samsung") == 0) {
				strUrl = getSamsungUrl();
				strUrl += gameInfo.packagename;
				strDefaultUrl = getDefaultSamsungUrl();
				strDefaultUrl += gameInfo.packagename;
			} else {
				strUrl = "https://play.google.com/store/apps/details?id="
						+ gameInfo.packagename;
				strDefaultUrl = strUrl;
			}
		}

		// The click listener reads the main URL, the default URL (empty when a fixed URL was
		// given) and the package from the picture view under these three view ids.
		pic.setTag(R.id.game_pic, strUrl);
		pic.setTag(R.id.game_desc, strDefaultUrl);
		pic.setTag(R.id.game_icon, gameInfo.packagename);

		// Uses bitmaps decoded during loadMoreGame; a null path hides the view instead.
		if (useSDRes) {
			if (gameInfo.pic != null) {
				pic.setImageBitmap(gameInfo.mPicBitmap);
			} else {
				pic.setVisibility(View.GONE);
			}

			if (gameInfo.icon != null) {
				icon.setImageBitmap(gameInfo.mIconBitmap);
			} else {
				icon.setVisibility(View.GONE);
			}
		} else {
			// Opens and decodes each asset now; an IOException on the picture also skips the icon,
			// while the description below still runs.
			try {
				InputStream is;
				AssetManager am = mActivity.getAssets();
				if (gameInfo.pic != null) {
					is = am.open(gameInfo.pic);
					pic.setImageBitmap(BitmapFactory.decodeStream(is));
					is.close();
				} else {
					pic.setVisibility(View.GONE);
				}

				if (gameInfo.icon != null) {
					is = am.open(gameInfo.icon);
					icon.setImageBitmap(BitmapFactory.decodeStream(is));
					is.close();
				} else {
					icon.setVisibility(View.GONE);
				}
			} catch (IOException e) {
			}
		}

		String descript = gameInfo.descript;
		if (descript != null && descript.length() != 0) {
			desc.setText(descript);
		} else {
			desc.setVisibility(View.GONE);
		}

		// Odd and even rows alternate between two grey backgrounds.
		if (position % 2 != 0) {
			layout.setBackgroundColor(0xFFADADB0);
		} else {
			layout.setBackgroundColor(0xFF959598);
		}
		pic.setOnClickListener(clickListener);
		return layout;
	}

	/**
	 * Linear search by exact file name; -1 means absent, so a new file whose version is above -1
	 * counts as changed.
	 */
	private int getVersion(String fileName, ArrayList<VersionInfo> verInfos) {
		for (int i = 0; i < verInfos.size(); i++) {
			VersionInfo ver = verInfos.get(i);
			if (ver.fileName.compareTo(fileName) == 0) {
				return ver.version;
			}
		}
		return -1;
	}

	/**
	 * Appends one VersionInfo per f element, from its attributes id, n and v. Entries are skipped
	 * for this game's id, an empty name, or a v that is not an integer or is -1. Any exception
	 * closes the stream and returns false, and entries added before it stay in the list.
	 */
	private boolean parseVersionXml(ArrayList<VersionInfo> verInfos,
			String versionfilePath) {
		FileInputStream versionfileInputStream = null;
		try {
			versionfileInputStream = new FileInputStream(versionfilePath);
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder documentBuilder;
			Document document;

			// create doc builder
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document = documentBuilder.parse(versionfileInputStream);
			Element root = document.getDocumentElement();

			NodeList files = root.getElementsByTagName("f");

			if (files != null && files.getLength() > 0) {
				for (int i = 0; i < files.getLength(); i++) {
					Element file = (Element) files.item(i);
					VersionInfo info = new VersionInfo();
					info.ownerId = file.getAttribute("id");
					if (info.ownerId.compareToIgnoreCase(selfGameName) == 0) {
						continue;
					}
					info.fileName = file.getAttribute("n");
					try {
						info.version = Integer.parseInt(file
								.getAttribute("v"));
					} catch (NumberFormatException e) {
						info.version = -1;
					}
					if (info.fileName.length() != 0 && info.version != -1) {
						verInfos.add(info);
					}
				}
			}
			versionfileInputStream.close();
		} catch (Exception e) {
			if (versionfileInputStream != null) {
				try {
					versionfileInputStream.close();
				} catch (IOException i) {
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Compares canonical paths, so .. segments and symlinks are resolved before the prefix test;
	 * the added separator stops a sibling like en2 matching base en. A path that cannot be
	 * resolved counts as outside.
	 */
	private boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Puts back the version file from before an update that didn't get all its files, so that
	 * the next update asks for them again; false.
	 */
	private boolean restoreVersionFile(File versionfile, File oldversionfile) {
		versionfile.delete();
		oldversionfile.renameTo(versionfile);
		return false;
	}

	/**
	 * Syncs idd/moregame/<lang>/ on external storage with the bucket. It picks the server language
	 * and downloads version.xml as version1.xml. It renames version.xml to version0.xml and
	 * version1.xml to version.xml, then downloads each file whose version went up. Returns true
	 * when no sync was asked for or all files arrived, otherwise false.
	 */
	private boolean checkAndUpdateMoreGame(final AsyncTask<Long, Integer, Long> task) {
		if (!isUpdateMoreGame) {
			return true;
		}
		Locale locale = mActivity.getResources().getConfiguration().locale;
		String strLanguage = locale.getLanguage();

		String sdPath = Environment.getExternalStorageDirectory().getPath();
		// S3 keys take the form <fromAppsName>/moregame/<lang>/...; the device language is tried
		// first.
		String folderPath = fromAppsName + "/" + "moregame/";
		String s3folderPath = folderPath + strLanguage + "/";
		String s3gitversionPath = s3folderPath + "version.xml";
		try {
			getS3().getObjectMetadata(mbucketName, s3gitversionPath);
		} catch (Exception exception) {
			// no version file for this language on the server, use english
			strLanguage = "en";
			s3folderPath = folderPath + strLanguage + "/";
			s3gitversionPath = s3folderPath + "version.xml";
			exception.printStackTrace();
		}

		// The local folder leaves out fromAppsName: <external storage>/idd/moregame/<lang>/, using
		// the language chosen above.
		folderPath = sdPath + "/idd/moregame/";
		folderPath = folderPath + strLanguage + "/";
		String versionfilePath = folderPath + "version1.xml";
		File file = new File(versionfilePath);
		// Creates the parent folders so getObject can write the file.
		if (!file.exists()) {
			File dirFile = new File(file.getParent());
			dirFile.mkdirs();
		}
		try {
			getS3().getObject(new GetObjectRequest(mbucketName, s3gitversionPath), file);
		} catch (Exception exception) {
			exception.printStackTrace();
			return false;
		}
		// Cancelled before the renames: only version1.xml has changed, so returning false needs no
		// restore.
		if (task.isCancelled()) {
			return false;
		}

		versionfilePath = folderPath + "version.xml";
		File versionfile = new File(versionfilePath);
		File oldversionfile = new File(folderPath + "version0.xml");
		ArrayList<VersionInfo> oldVerInfos = new ArrayList<VersionInfo>();
		// Old versions are read before the renames; with no earlier version.xml the list stays
		// empty and every listed file is downloaded.
		if (versionfile.exists()) {
			parseVersionXml(oldVerInfos, versionfilePath);
		}
		// The old version0.xml is deleted first so renameTo can reuse its name, keeping the
		// previous version.xml for restoreVersionFile.
		oldversionfile.delete();
		versionfile.renameTo(oldversionfile);
		file.renameTo(versionfile);

		if (task.isCancelled()) {
			return restoreVersionFile(versionfile, oldversionfile);
		}

		ArrayList<VersionInfo> verInfos = new ArrayList<VersionInfo>();
		if (versionfile.exists()) {
			parseVersionXml(verInfos, versionfilePath);
		}

		ArrayList<VersionInfo> updateVerInfos = new ArrayList<VersionInfo>();
		// Example: old lists a.png v2, new lists a.png v3 and b.png v1; a.png is queued because 2
		// < 3, and b.png because getVersion returns -1.
		for (int i = 0; i < verInfos.size(); i++) {
			VersionInfo ver = verInfos.get(i);
			int oldNum = getVersion(ver.fileName, oldVerInfos);
			if (oldNum < ver.version) {
				updateVerInfos.add(ver);
			}
		}

		for (int i = 0; i < updateVerInfos.size(); i++) {
			if (task.isCancelled()) {
				return restoreVersionFile(versionfile, oldversionfile);
			}
			VersionInfo ver = updateVerInfos.get(i);
			if (ver.fileName.length() > 0) {
				File desfile = new File(folderPath + ver.fileName);
				// Server names that resolve outside the language folder are skipped, not
				// downloaded.
				if (!isInsideFolder(new File(folderPath), desfile)) {
					continue;
				}
				if (!desfile.exists()) {
					File dirFile = new File(desfile.getParent());
					dirFile.mkdirs();
				}
				try {
					GetObjectRequest req = new GetObjectRequest(mbucketName,
							s3folderPath + ver.fileName);
					getS3().getObject(req, desfile);
				} catch (AmazonClientException ace) {
					// A failed download brings back the old version.xml, so the next sync compares
					// against the old versions again.
					return restoreVersionFile(versionfile, oldversionfile);
				}
			}
		}
		// Only a complete sync clears the flag; each false return leaves it set, so the next load
		// tries again.
		isUpdateMoreGame = false;
		return true;
	}

	/**
	 * Its result reflects only the game.xml parse; the sync's result is not used, so loading goes
	 * on with whatever files are present. Lookup order: external <lang>/game.xml, then external
	 * en/game.xml (both only when storage is mounted), then asset <lang>/game.xml, then asset
	 * en/game.xml.
	 */
	public boolean loadMoreGame(final AsyncTask<Long, Integer, Long> task)
			throws Throwable {

		checkAndUpdateMoreGame(task);

		boolean bRet = true;
		Locale locale = mActivity.getResources().getConfiguration().locale;
		String strLanguage = locale.getLanguage();

		String sdPath = Environment.getExternalStorageDirectory().getPath();
		String folderPath = sdPath + "/idd/moregame/";
		folderPath = folderPath + strLanguage + "/";
		String gamefilePath = folderPath + "game.xml";
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			File gamefile = new File(gamefilePath);
			if (gamefile.exists()) {
				useSDRes = true;
			} else {
				folderPath = sdPath + "/idd/moregame/en/";
				gamefilePath = folderPath + "game.xml";
				gamefile = new File(gamefilePath);
				if (gamefile.exists()) {
					useSDRes = true;
				}
			}
		}

		String assetRootPath = "idd/moregame/";
		String assetPath = assetRootPath;
		assetPath = assetPath + strLanguage + "/";
		String assetGamePath = assetPath + "game.xml";

		AssetManager am = mActivity.getAssets();
		if (!useSDRes) {
			try {
				// Opening and closing the asset tests that it exists; the English fallback is not
				// tested, so a missing en file shows up as the IOException below.
				am.open(assetGamePath).close();// test whether the file exists
			} catch (IOException e) {
				strLanguage = "en";
				assetPath = assetRootPath;
				assetPath = assetPath + strLanguage + "/";
				assetGamePath = assetPath + "game.xml";
			}
		}

		InputStream fileGame = null;
		try {
			if (useSDRes) {
				fileGame = new FileInputStream(gamefilePath);
			} else {
				fileGame = am.open(assetGamePath);
			}

			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder documentBuilderGames;
			Document documentGames;

			// create doc builder
			documentBuilderGames = documentBuilderFactory.newDocumentBuilder();
			documentGames = documentBuilderGames.parse(fileGame);
			Element root = documentGames.getDocumentElement();

			NodeList items = root.getElementsByTagName("game");

			// traverse every game

			for (int i = 0; i < items.getLength(); i++) {

				Node curgame = items.item(i);

				// Games are appended in document order; mMoreGames is never cleared here.
				if (Node.ELEMENT_NODE == curgame.getNodeType()) {
					GameInfo gameinfo = new GameInfo();
					Element element = (Element) curgame;
					gameinfo.id = element.getAttribute("id");
					if (gameinfo.id.compareToIgnoreCase(selfGameName) == 0) {
						continue;// don't disp itself.
					}
					gameinfo.version = element.getAttribute("version");
					gameinfo.packagename = element.getAttribute("package");
					gameinfo.specifyChannel = element.getAttribute("channel");
					// Reads only direct children: the url attribute of commonUrl, each element
					// under specifyUrl keyed by its tag name, icon and pic paths joined to the
					// chosen folder, name and desc; other tags are ignored.
					NodeList setlist = element.getChildNodes();
					for (int k = 0; k < setlist.getLength(); k++) {

						Node childset = setlist.item(k);

						String tag = childset.getNodeName();
						if (tag.compareTo("commonUrl") == 0) {
							if (Node.ELEMENT_NODE == childset.getNodeType()) {
								Element eCommonUrl = (Element) childset;
								gameinfo.commonUrl = eCommonUrl
										.getAttribute("url");
							}
						} else if (tag.compareTo("specifyUrl") == 0) {
							NodeList childSpecifyUrl = childset.getChildNodes();
							for (int c = 0; c < childSpecifyUrl.getLength(); c++) {
								Node appsNode = childSpecifyUrl.item(c);
								if (Node.ELEMENT_NODE == appsNode.getNodeType()) {
									String appsName = appsNode.getNodeName();
									Element eappsUrl = (Element) appsNode;
									String appsUrl = eappsUrl
											.getAttribute("url");
									gameinfo.specifyUrl.put(appsName, appsUrl);
								}
							}
						} else if (tag.compareTo("icon") == 0) {
							if (useSDRes) {
								gameinfo.icon = folderPath
										+ childset.getTextContent();
							} else {
								gameinfo.icon = assetPath
										+ childset.getTextContent();
							}
							gameinfo.mIconBitmap = BitmapFactory
									.decodeFile(gameinfo.icon);
						} else if (tag.compareTo("pic") == 0) {
							if (useSDRes) {
								gameinfo.pic = folderPath
										+ childset.getTextContent();

							} else {
								gameinfo.pic = assetPath
										+ childset.getTextContent();
							}
							gameinfo.mPicBitmap = BitmapFactory
									.decodeFile(gameinfo.pic);
						} else if (tag.compareTo("name") == 0) {
							gameinfo.name = childset.getTextContent();
						} else if (tag.compareTo("desc") == 0) {
							gameinfo.descript = childset.getTextContent();
						}
					}

					mMoreGames.add(gameinfo);
				}
			}

		} catch (ParserConfigurationException e) {
			// A read or parse error returns false, but games added before it stay in mMoreGames.
			bRet = false;
		} catch (SAXException e) {
			bRet = false;
		} catch (IOException e) {
			bRet = false;
		} finally {
			if (fileGame != null) {
				try {
					fileGame.close();
				} catch (IOException e) {
				}
			}
		}

		return bRet;
	}
}
