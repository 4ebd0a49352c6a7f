/*
 * Installs or uninstalls the apps bundled in a zip package and moves their data files. The package
 * is extracted into TEMP_PATH, its npk.xml is parsed into NpkItem entries kept in list, and the
 * first entry's apk is passed to the installer or uninstaller. A broadcast receiver waits for the
 * matching package-added or package-removed event. It then copies or deletes that item's data
 * files, writes or removes a record XML, and has InstallHandler start the next entry two seconds
 * later. When list is empty the receiver is unregistered and TEMP_PATH is deleted, while
 * npkHandler dismisses the progress dialog and reports failures.
 */
package com.telmemex.assistant.mobile.market.util.business;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.customdialog.SystemAlertDialog;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.provider.ArchiveInfoProvider;
import com.telmemex.assistant.mobile.market.util.FileUtil;
import com.telmemex.assistant.mobile.market.util.TheUtility;
import com.telmemex.assistant.mobile.market.util.android.ResourseApplyUtil;
import com.telmemex.assistant.mobile.market.util.code.ZipManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class NpkUtil {
	private static final String TAG = "NpkUtil";
	private Context ctx;
	private ProgressDialog pdialog;
	private String apkPath;
	private InstallOrUninstallReceiver receiver = null;
	private installOrUninstallThread thread;
	
	/**
	 * Extraction area shared by isInstalledNpk and the worker; item paths are built as TEMP_PATH +
	 * itemName + "/" + file, and it is deleted when a run finishes, fails or is interrupted.
	 */
	public static final String TEMP_PATH = SystemConst.BASE_DIR+"/temp/";
	/**
	 * Holds one record file per package, named packageName + ".xml", written on install and
	 * removed on uninstall.
	 */
	public static final String CREATE_XML_PATH = Environment.getExternalStorageDirectory()+"/nd/npkxml/";
	
	/**
	 * Registered only while a run is in progress; it acts only on events for the package whose apk
	 * sits at apkPath, so unrelated installs do not advance the queue.
	 */
	private class InstallOrUninstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				int what=0;
				if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
					PackageInfo pinfo = ArchiveInfoProvider.getArchiveInfo(context, apkPath);
					if (pinfo == null) {
						return;
					}
					String pName = pinfo.packageName;
					// The package name in the event's data URI must equal the one read from the
					// current apk; otherwise the event belongs to another app and is dropped
					// without scheduling the next item.
					if (intent.getData() == null || !pName.equals(intent.getData().getSchemeSpecificPart())) {
						return;
					}
					npkItem.packageName = pName;
					writeXml(CREATE_XML_PATH+pName + ".xml", npkItem, context);
					for (Map.Entry<String, String> map : npkItem.map.entrySet()) {
						// Each map entry is localName to remotePath, so with item "game" and
						// localName "a.dat" the file TEMP_PATH/game/a.dat is copied to the mapped
						// remote path.
						String dataPath = TEMP_PATH + npkItem.itemName + "/" + map.getKey();
						String desPath = map.getValue();
						FileUtil.copy(dataPath,desPath);
					}
					
					what=0;

				} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
					PackageInfo pinfo = ArchiveInfoProvider.getArchiveInfo(context, apkPath);
					if (pinfo == null) {
						return;
					}
					String pName = pinfo.packageName;
					if (intent.getData() == null || !pName.equals(intent.getData().getSchemeSpecificPart())) {
						return;
					}
					npkItem.packageName = pName;
					// Uninstall removes the record written on install and then deletes each data
					// file at its remote path.
					File xmlFile = new File(CREATE_XML_PATH+pName + ".xml");
					
					if (xmlFile.exists()) {
						FileUtil.delele(xmlFile.getAbsolutePath());
					}
					for (Map.Entry<String, String> map : npkItem.map.entrySet()) {
						String dataPath=map.getValue();
						FileUtil.delele(dataPath);
					}
		
					what=1;
				} else {
					// ACTION_PACKAGE_CHANGED is in the filter but ends up here, so it never
					// advances the queue.
					return;
				}
			
				// what 0 continues with installs and 1 with uninstalls; InstallHandler runs the
				// next step two seconds later.
				new InstallHandler().sendEmptyMessageDelayed(what, 2000);
			} catch (Exception e) {
				e.printStackTrace();
				// Even when copying or deleting fails, the next item is still scheduled with the
				// code matching the event, so the queue keeps moving.
				new InstallHandler().sendEmptyMessageDelayed(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) ? 1 : 0, 2000);
			}
		}

	}

	/**
	 * Runs one queue step per message. It pops the head of list and points npkItem and apkPath at
	 * it before launching, so the receiver can match the resulting event. When list is empty it
	 * ends the run by unregistering the receiver and deleting TEMP_PATH.
	 */
	private class InstallHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (list.size() > 0) {
				npkItem = list.get(0);
				apkPath = TEMP_PATH + npkItem.itemName + "/" + npkItem.apkFileName;
				if(msg.what==0){
					ResourseApplyUtil.installApplication(ctx,new File(apkPath), null);
				}else if(msg.what==1){
					ResourseApplyUtil.uninstallApplication(ctx, apkPath);
				}
				
				list.remove(0);
				
			} else {
				ctx.unregisterReceiver(receiver);
				FileUtil.delele(TEMP_PATH);
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Items still waiting, shared by the worker thread, the receiver and InstallHandler; the head
	 * is removed as soon as its install or uninstall is launched, so npkItem holds the one in
	 * flight.
	 */
	List<NpkItem> list = new LinkedList<NpkItem>();
	NpkItem npkItem;

	/**
	 * Bound to the looper of the thread that constructs this NpkUtil. what 0 only dismisses the
	 * dialog, 1 and 2 show the install-fail tip, and 3 (sent for an IOException) shows the
	 * no-space tip.
	 */
	Handler npkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pdialog.dismiss();
			switch (msg.what) {
			case 1:
				TheUtility.showDownloadTip(ctx, ctx.getString(R.string.market_app_install_fail));
				break;
			case 2:
				TheUtility.showDownloadTip(ctx, ctx.getString(R.string.market_app_install_fail));
				break;
			case 3:
				TheUtility.showDownloadTip(ctx, ctx.getString(R.string.market_download_status_no_space));
				break;
			}
			super.handleMessage(msg);
		}
	};

	private IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: URI, so without this data scheme the receiver would
		// get none of them.
		filter.addDataScheme("package");
		return filter;
	}

	public NpkUtil(Context context) {
		this.ctx = context;
	}
	
	// operation type 1: install
	public void installNpk(String filePath){
		
		 // The worker is kept in thread so interruptNpk can stop it; type 1 installs.
		 thread = new installOrUninstallThread(1,filePath);
		new Thread(thread).start();
	}
	// operation type 2: uninstall
	public void uninstallNpk(String filePath){
		 // Type 2 makes the worker call the uninstaller instead.
		 thread = new installOrUninstallThread(2,filePath);
		new Thread(thread).start();
		
	}
	/**
	 * Shows a cancellable progress dialog, then decides on a background thread. If every apk in
	 * the package is already installed it uninstalls them, otherwise it installs. Pressing Back
	 * asks for confirmation before interruptNpk is called.
	 */
	public void handlerNpk(String filePath) {
	
		//展示一个进度条
		pdialog = ProgressDialog.show(ctx, ctx.getString(R.string.market_common_prompt), ctx.getString(R.string.market_npk_release), true, true);
		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					new SystemAlertDialog.Builder(ctx).setTitle(R.string.market_common_prompt)
					.setMessage(R.string.market_npk_interrupt)
					.setPositiveButton(R.string.market_common_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							pdialog.dismiss();
							interruptNpk();
						}
					}).setNegativeButton(R.string.market_common_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					}).create().show();
				}
			// Consuming every key keeps Back from cancelling the dialog without the confirmation.
			return true;
			}
		});
		
		final String filePath1=filePath;// 资源压缩文件所在的位置
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// isInstalledNpk opens and extracts the zip, so it runs off the calling thread;
				// the worker it starts deletes TEMP_PATH again before extracting.
				boolean isInstalled=isInstalledNpk(filePath1);
				if(isInstalled){
				   uninstallNpk(filePath1);

				}else {
				  installNpk(filePath1);
				}
				
			}
		});
		t.start();
	}
	/**
	 * Shows the same dialog as handlerNpk(String), but the caller supplies the installed state, so
	 * no check is made and the worker starts straight away.
	 */
	public void handlerNpk(String filePath,boolean isInstalled){
		//展示一个进度条
		pdialog = ProgressDialog.show(ctx, ctx.getString(R.string.market_common_prompt), ctx.getString(R.string.market_npk_release), true, true);
		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					new SystemAlertDialog.Builder(ctx).setTitle(R.string.market_common_prompt)
					.setMessage(R.string.market_npk_interrupt)
					.setPositiveButton(R.string.market_common_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							pdialog.dismiss();
							interruptNpk();
						}
					}).setNegativeButton(R.string.market_common_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					}).create().show();
				}
			return true;
			}
		});
		if(isInstalled){
			uninstallNpk(filePath);
		}else{
			installNpk(filePath);
		}
	}
	
	/**
	 * Returns true only if npk.xml parses and the apk of every listed item is installed. Apks are
	 * extracted flat into TEMP_PATH under apkFileName and each is read for its package name.
	 * PackageManager throws for one that is not installed; that or any other exception, such as a
	 * missing npk.xml giving a null list, yields false. TEMP_PATH is deleted in every case.
	 */
	public boolean isInstalledNpk(String filePath) {
		PackageManager pm=ctx.getPackageManager();
		ZipFile zfile = null;
		try {
			zfile = new ZipFile(filePath);
		 	ZipEntry ze = zfile.getEntry("npk.xml");
			if (ze != null) {
				writeFileFromZip(zfile, new File(TEMP_PATH), ze, "npk.xml");
			}
			String configXml = TEMP_PATH + "npk.xml";
			List<NpkItem> parsedList = parseXml(configXml);
			for (NpkItem item : parsedList){
				String fileName = item.itemName + "/" + item.apkFileName;
			 	// Inside the zip an item's apk is looked up as itemName/apkFileName.
			 	ze = zfile.getEntry(fileName);
				if (ze != null) {
					writeFileFromZip(zfile, new File(TEMP_PATH), ze, item.apkFileName);
				}
			}
			zfile.close();
			File tempFile=new File(TEMP_PATH);
			File[] files=tempFile.listFiles();
			for(File f:files){
				String apkPath=f.getAbsolutePath();
				if(apkPath.endsWith(".apk")){
					PackageInfo pi=ArchiveInfoProvider.getArchiveInfo(ctx, apkPath);
					String packageName=pi.packageName;
					// throws NameNotFoundException when the package is not installed
					pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_INSTRUMENTATION);
				}
			}
			
		} catch (Exception e) {
			return false;
		}finally{
			if (zfile != null) {
				try {
					zfile.close();
				} catch (IOException e) {
				}
			}
			FileUtil.delele(TEMP_PATH);
		}
		return true;
	}

	/**
	 * Copies one zip entry to outFilePath/fileName in 8192-byte chunks, creating the directory and
	 * file first and overwriting any existing content. The input is closed before the output, and
	 * the output is closed even if closing the input throws.
	 */
	private void writeFileFromZip(ZipFile zfile, File outFilePath, ZipEntry ze, String fileName) throws Exception {
		byte[] buf = new byte[8192];

		if (!outFilePath.exists()) {
			outFilePath.mkdirs();
		}
		int readLen = 0;
		File temp = new File(outFilePath, fileName);
		if (!temp.exists()) {
			temp.createNewFile();
		}
		OutputStream os = new BufferedOutputStream(new FileOutputStream(temp));
		InputStream is = null;
		try {
			is = new BufferedInputStream(zfile.getInputStream(ze));
			while ((readLen = is.read(buf, 0, 8192)) != -1) {
				os.write(buf, 0, readLen);
			}
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} finally {
				os.close();
			}
		}
	}

	/**
	 * Reads the manifest: a root npk element holding item elements, each with a name attribute, an
	 * apkFileName element and any number of data elements containing localName and remotePath.
	 * Element names are compared in lower case, so apkFileName and APKFILENAME both match. Returns
	 * null, not an empty list, on any error, including an element with no text.
	 */
	public static List<NpkItem> parseXml(String configXml) {
		List<NpkItem> list = new LinkedList<NpkItem>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Rejecting DOCTYPE declarations stops the parser from resolving entities declared
				// in the manifest; if the feature is unsupported, parsing goes on without it.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// the platform parser may not support this feature
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new File(configXml));
			NodeList xList = document.getChildNodes();
			String nodeName = "";
			String childNodeName = "";
			String dataNodeName = "";
			NodeList childList = null;
			Node dataNode = null;
			Node childNode = null;
			for (int i = 0; i < xList.getLength(); i++) {
				Node node = xList.item(i);
				nodeName = node.getNodeName().toLowerCase();
				if (nodeName.equals("npk")) {
					childList = xList.item(i).getChildNodes();
					for (int j = 0; j < childList.getLength(); j++) {
						childNode = childList.item(j);
						childNodeName = childNode.getNodeName().toLowerCase();
						if (childNodeName.equals("item")) {
							NpkItem item = new NpkItem();
							Element element = (Element) childNode;
							item.itemName = element.getAttribute("name");
							// Each whitespace character becomes %20, so "My Game" becomes
							// "My%20Game", and that form is used in every path built from the
							// name.
							if(!TextUtils.isEmpty(item.itemName))
								item.itemName = item.itemName.replaceAll("\\s", "%20");
							
							NodeList dataList = childNode.getChildNodes();
							for (int k = 0; k < dataList.getLength(); k++) {
								dataNode = dataList.item(k);
								dataNodeName = dataNode.getNodeName().toLowerCase();
								if (dataNodeName.equals("apkfilename")) {
									item.apkFileName = dataNode.getFirstChild().getNodeValue();
									if(!TextUtils.isEmpty(item.apkFileName))
										item.apkFileName = item.apkFileName.replaceAll("\\s", "%20");
								} else if (dataNodeName.equals("data")) {
									NodeList propertyList = dataNode.getChildNodes();
									Node propertyNode = null;
									String propertyNodeName = "";
									String localName = "";
									String remoteName = "";
									for (int l = 0; l < propertyList.getLength(); l++) {
										propertyNode = propertyList.item(l);
										propertyNodeName = propertyNode.getNodeName().toLowerCase();
										if (propertyNodeName.equals("localname")) {
											localName = propertyNode.getFirstChild().getNodeValue();
										}
										if (propertyNodeName.equals("remotepath")) {
											remoteName = propertyNode.getFirstChild().getNodeValue();
										}
									}
									// A data element without localName is stored under the empty
									// key, and a repeated localName replaces the earlier
									// remotePath.
									item.map.put(localName, remoteName);
								}
							}
							list.add(item);
						}
					}
				}
			}
		} catch (Exception e) {
			list = null;
		}

		return list;
	}

	/**
	 * Writes to path a record that uses the package name as the item name and has one
	 * data/remotePath per mapped file, without localName. Any failure returns false instead of
	 * throwing.
	 */
	private boolean writeXml(String path, NpkItem npkItem, Context ctx) {
		try {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "npk");
			serializer.startTag("", "item");
			serializer.attribute("", "name", npkItem.packageName);
			for (Map.Entry<String, String> map : npkItem.map.entrySet()) {
				serializer.startTag("", "data");
				serializer.startTag("", "remotePath");
				serializer.text(map.getValue());
				serializer.endTag("", "remotePath");
				serializer.endTag("", "data");
			}
			serializer.endTag("", "item");
			serializer.endTag("", "npk");
			serializer.endDocument();
			String xmlStr = writer.toString();
			FileUtil.stringWriteToFile(new File(path), xmlStr);
			return true;
		} catch (Exception e) {
		}
		return false;
	}
	/**
	 * Worker for one run that extracts the package, registers the receiver, parses npk.xml and
	 * launches the first item; InstallHandler handles the rest. operateType 1 installs and 2
	 * uninstalls.
	 */
	private class installOrUninstallThread implements Runnable {
		private String zipFilePath = "";
		private int operateType=1;
		private volatile boolean isStop=false;
		public installOrUninstallThread(int type,String filePath){
			operateType=type;
			zipFilePath=filePath;
		}
		@Override
		public void run() {
			boolean registered = false;
			try {
				Looper.prepare();
				// Clearing TEMP_PATH first leaves only this package's files in it.
				FileUtil.delele(TEMP_PATH);
				ZipManager.ectract(zipFilePath, TEMP_PATH,false,isStop);// 解压到临时目录
				if (isStop) { // interrupted while extracting: install nothing
					FileUtil.delele(TEMP_PATH);
					return;
				}
				// The receiver is registered before the first install is launched so its package
				// event is not missed; registered tells the catch blocks whether to unregister.
				receiver = new InstallOrUninstallReceiver();
				ctx.registerReceiver(receiver, getFilter());
				registered = true;
				String configXml = TEMP_PATH + "npk.xml";
				list = NpkUtil.parseXml(configXml);
				// If parseXml returned null this call throws, which lands in the generic catch and
				// reports failure.
				if (list.size() > 0) {
					npkItem = list.get(0);
					apkPath = TEMP_PATH + npkItem.itemName + "/" + npkItem.apkFileName;
					if(operateType==1){
						ResourseApplyUtil.installApplication(ctx,new File(apkPath), null);
					}else if(operateType==2){
						ResourseApplyUtil.uninstallApplication(ctx,apkPath);
					}
					list.remove(0);
				}
				// Message 0 only dismisses the progress dialog; the remaining items go on through
				// the receiver.
				npkHandler.sendEmptyMessage(0);
			} catch (IOException e) {
				if (registered) {
					ctx.unregisterReceiver(receiver);
				}
				FileUtil.delele(TEMP_PATH);
				// An IOException during extraction or launch is reported as lack of space.
				npkHandler.sendEmptyMessage(3);
			} catch (Exception e) {
				if (registered) {
					ctx.unregisterReceiver(receiver);
				}
				FileUtil.delele(TEMP_PATH);
				// operateType doubles as the message code, so install (1) and uninstall (2)
				// failures both show the install-fail tip.
				npkHandler.sendEmptyMessage(operateType);
			}
		}
		public void stopThread(){
			// The worker reads this flag once, after extraction; a run already past that point
			// carries on.
			isStop=true;
		}
	}
	/**
	 * Stops the current worker, unregisters the receiver if one was created and deletes TEMP_PATH.
	 * It does nothing if no worker was ever started.
	 */
	public void interruptNpk(){
		if(thread!=null){
			thread.stopThread();
			if(receiver!=null){
			  ctx.unregisterReceiver(receiver);
			}
			FileUtil.delele(TEMP_PATH);
		}
	}
}
