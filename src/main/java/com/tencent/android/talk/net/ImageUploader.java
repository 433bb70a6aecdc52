/*
 * Uploads one or more files to a server in slices. upload can recompress images and keys each file
 * by the MD5 of its content, so repeated content is sent once. It cuts each file into slices whose
 * size depends on the network class, and sendMeta then sends a meta request per file through one
 * shared UploadSender. ResponseHandler, given the RequestCallback that sendRequest creates, reads
 * the sender's result and may call handleResponse, which marks the slices the server reports and
 * has sendSlices send the rest as fragment requests. finished, retryPending, retryCount,
 * totalSlices and sentSlices are package-private because ResponseHandler and the retry tasks read
 * and change them between requests.
 */
package com.tencent.android.talk.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.android.talk.log.LogUtil;
import com.tencent.android.talk.net.ImageInfo.SliceInfo;
import com.tencent.android.talk.service.util.FileUtil;
import com.tencent.teg.util.ConstantUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploader {
	/**
	 * Created in the constructor, so the uploader must be built on a thread that has a Looper; the
	 * Handler constructor throws otherwise.
	 */
	Handler handler = null;
	/**
	 * Summed by sendSlices over all files; ResponseHandler divides sentSlices by it to report a
	 * progress percent.
	 */
	int totalSlices = 0;
	int sentSlices = 0;
	/**
	 * Once true, ResponseHandler and both retry tasks return without sending more requests;
	 * ResponseHandler sets it on success or final failure.
	 */
	boolean finished = false;
	/**
	 * True while a delayed retry is queued, so ResponseHandler queues at most one at a time; the
	 * retry tasks clear it when they run.
	 */
	boolean retryPending = false;
	private String appKey = "";
	private String deviceId = "";
	private String channel = "";
	/**
	 * Raised by the retry tasks and by slice resends; ResponseHandler ends the upload with onError
	 * once it exceeds 5.
	 */
	int retryCount = 0;
	private Context context;
	private String extraInfo = "";
	private int defaultQuality = 30;
	/**
	 * Slice size in kilobytes, chosen once in the constructor; each slice is sliceSizeKb * 1024
	 * bytes except possibly the last.
	 */
	private int sliceSizeKb = 32;
	/**
	 * Set by upload and passed with every request; when it is 2, buildMetaJson adds a len field.
	 */
	private int uploadType;
	private int dataLength = 0;

	public ImageUploader(Context context, String appKey, String deviceId, String channel, String extraInfo) {
		this.context = context;
		this.appKey = appKey;
		this.deviceId = deviceId;
		this.channel = channel;
		this.extraInfo = extraInfo;
		this.handler = new Handler();
		adjustSliceSize();
	}

	private void adjustSliceSize() {
		// A positive configured value from ConstantUtil wins for Wi-Fi, slow mobile and fast
		// mobile; otherwise the defaults are 128, 16 and 32 KB, and 32 KB with no network. For
		// example, Wi-Fi with a configured 0 gives 128 KB, i.e. 131072-byte slices.
		int net = getNetworkClass(context);
		LogUtil.log("XGUploadLog", "net = " + net);
		switch (net) {
		// none
		case 0:
			sliceSizeKb = 32;
			break;
		// wifi
		case 1:
			int sizeKb = ConstantUtil.INSTANTCE.getUploadWifiFragment();
			if (sizeKb > 0) {
				sliceSizeKb = sizeKb;
			} else {
				sliceSizeKb = 128;
			}
			break;
		// 2g
		case 2:
			sizeKb = ConstantUtil.INSTANTCE.getUpload2gFragment();
			if (sizeKb > 0) {
				sliceSizeKb = sizeKb;
			} else {
				sliceSizeKb = 16;
			}
			break;
		// 3g
		case 3:
			sizeKb = ConstantUtil.INSTANTCE.getUpload3gFragment();
			if (sizeKb > 0) {
				sliceSizeKb = sizeKb;
			} else {
				sliceSizeKb = 32;
			}
			break;
		// unknown
		default:
			sliceSizeKb = 32;
			break;
		}
	}

	/**
	 * Returns 0 for no network, 1 for Wi-Fi, 2 for slow mobile and 3 for fast
	 * mobile networks.
	 */
	private static int getNetworkClass(Context context) {
		// A network that is present but not connected, or connected with a type name other than
		// WIFI or MOBILE, also yields 0.
		int status = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			if (networkInfo.isConnected()) {
				String type = networkInfo.getTypeName();
				if (type.equalsIgnoreCase("WIFI")) {
					status = 1;
				} else if (type.equalsIgnoreCase("MOBILE")) {
					if (isHighSpeedMobile(context)) {
						status = 3;
					} else {
						status = 2;
					}
				}
			}
		} else {
			status = 0;
		}
		return status;
	}

	private static boolean isHighSpeedMobile(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The EVDO, HSDPA, HSPA, HSUPA and UMTS cases count as fast; every other type, including
		// any not listed such as LTE, counts as slow.
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return false;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return false;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return false;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return true;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return false;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return true;
		}
		return false;
	}

	public void upload(ArrayList filePath, UploadCallback uploadCallback, int type, int quality, int dataLength) {
		uploadType = type;
		this.dataLength = dataLength;

		// Maps the content MD5 of each kept file to its ImageInfo; these keys become the picMD5
		// values and the keys of later requests.
		HashMap map = new HashMap();
		int num = filePath.size();
		if (num > 0) {
			Iterator iterator = filePath.iterator();
			while (iterator.hasNext()) {

				String node = (String) iterator.next();
				// Null or empty paths are skipped without reporting any error.
				if (node == null || TextUtils.isEmpty(node)) {
					continue;
				}

				String newPath = "";
				// type 0 files are images and get compressed first
				if (type == 0) {
					try {
						// A quality outside 0 to 100 falls back to 30, and the replaced value
						// stays in effect for the remaining files.
						if (quality < 0 || quality > 100) {
							quality = defaultQuality;
						}
						// If compression fails or throws, newPath stays empty and the original
						// file is hashed and sliced instead.
						newPath = compressImage(node, quality);
						if (!TextUtils.isEmpty(newPath)) {
							node = newPath;
						}
					} catch (Exception e) {

					}
				}
				File file = new File(node);
				FileInputStream inputStream = null;
				String md5 = "";
				try {
					inputStream = new FileInputStream(file);
					byte[] buffer = new byte[1024];
					int length;

					// Hashes the whole file in 1 KB reads; on any open, read or digest error the
					// exception is logged and md5 keeps its initial value.
					MessageDigest messagedigest = MessageDigest.getInstance("MD5");

					while ((length = inputStream.read(buffer)) > 0) {
						messagedigest.update(buffer, 0, length);
					}

					md5 = DigestUtil.toHex(messagedigest.digest());

				} catch (FileNotFoundException e) {
					LogUtil.log("XGUploadLog", "", e);
				} catch (NoSuchAlgorithmException e) {
					LogUtil.log("XGUploadLog", "", e);
				} catch (IOException e) {
					LogUtil.log("XGUploadLog", "", e);
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							LogUtil.log("XGUploadLog", "", e);
						}
					}
				}

				// A file whose content MD5 is already a key is skipped, so two paths with the same
				// bytes are uploaded once.
				boolean isFind = false;
				for (Iterator it = map.keySet().iterator(); it.hasNext();) {
					String key = (String) it.next();
					if (key.equals(md5))
						isFind = true;
				}
				if (!isFind) {
					ImageInfo imageInfo = new ImageInfo();
					imageInfo.setPath(node);
					// Every new entry gets picIndex 1, which buildMetaJson writes into the meta
					// JSON.
					imageInfo.setPicIndex(1);
					imageInfo.setMd5(md5);
					map.put(md5, imageInfo);

					ImageInfo recorded = (ImageInfo) map.get(md5);
					if (recorded != null) {
						ArrayList sliceInfoList = recorded.getSlices();
						int index = 0;
						String onePicPath = recorded.getPath();
						if (FileUtil.exists(onePicPath)) {
							try {
								// Any exception while opening or reading the file is swallowed,
								// leaving the slices built so far in the list.
								FileAccessI fileAccess = new FileAccessI(onePicPath, 0L);
								long offset = 0L;
								Long len = fileAccess.getLength();
								recorded.setLength(len.intValue());
								// Cuts the file into slices of sliceSizeKb * 1024 bytes with a
								// shorter last one: 307200 bytes at 128 KB gives slices of 131072,
								// 131072 and 45056 bytes with indexes 0, 1 and 2.
								while (offset < len) {
									int lastChunkLength = sliceSizeKb * 1024;
									if ((len - offset) < (sliceSizeKb * 1024)) {
										lastChunkLength = (int) (len - offset);
									}

									SliceInfo sliceInfo = new SliceInfo();

									SliceData sliceData = fileAccess.readSlice(offset, lastChunkLength);
									long size = sliceData.length;
									byte[] bs = sliceData.data;
									offset += size;
									ByteArrayEntity be = new ByteArrayEntity(bs);

									// Each slice carries its own MD5 next to its bytes; the md5
									// variable is reused here, but the map key already stored is
									// unaffected.
									MessageDigest messagedigest = MessageDigest.getInstance("MD5");
									messagedigest.update(bs);
									md5 =DigestUtil.toHex(messagedigest.digest());
									sliceInfo.setMd5(md5);
									sliceInfo.setEntity(be);
									sliceInfo.setData(bs);
									// offset has already been advanced, so the stored value is the
									// end of the slice, e.g. 131072 for slice 0.
									sliceInfo.setOffset((int) offset);
									sliceInfo.setSize((int) size);
									sliceInfo.setIndex(index);
									sliceInfoList.add(sliceInfo);
									index++;
								} // while
							} catch (Exception e) {

							}
						}
						
						// When a compressed copy was made, node already points at it, so this
						// deletes the compressed file after its bytes are held in the slices.
						if(!TextUtils.isEmpty(newPath)){
							file=new File(newPath);
							if(file.exists()){
								new File(node).delete();
							}
						}
					}
				}
			}
			// One sendMeta call covers every distinct file; if no file was kept, nothing is sent
			// and uploadCallback is never called.
			if (map.size() > 0)
				sendMeta(uploadCallback, map);
		}
	}

	public static String compressImage(String filePath, int quality) {
		// Writes a JPEG at the given quality next to the source, with _compress before the
		// extension, so /sdcard/a.png becomes /sdcard/a_compress.png holding JPEG data. It returns
		// that path, or an empty string if decoding or writing fails.
		String bitmapPath = "";
		if (filePath.length() > 0) {
			// A path without a dot makes lastIndexOf return -1 and substring throw before the try;
			// upload catches this and keeps the original file.
			String newPath = filePath.substring(0, filePath.lastIndexOf(".")) + "_compress."
					+ filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
			Bitmap bitmap = decodeBitmap(filePath);
			try {
				FileOutputStream fos = new FileOutputStream(newPath);
				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
					fos.close();
					// The bitmap is not returned, so its pixel memory is freed right after
					// writing.
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
					bitmapPath = newPath;
					LogUtil.log("XGUploadLog", "newPath = " + bitmapPath);
				} else {
					fos.close();
				}
			} catch (Exception e) {
				LogUtil.log("XGUploadLog", "", e);
			}
		}
		return bitmapPath;
	}

	/**
	 * Decodes the whole image at full size in ARGB_8888, because inJustDecodeBounds is switched
	 * back off before decoding and inSampleSize is 1. Returns null if the file is missing or
	 * decoding runs out of memory.
	 */
	public static Bitmap decodeBitmap(String path) {
		File file = new File(path);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inDither = false;
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = null;

		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			return null;
		}
		try {
			bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
		} catch (java.lang.OutOfMemoryError e) {
			System.gc();
			bitmap = null;
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				LogUtil.log("XGUploadLog", "", e);
			}
		}
		return bitmap;
	}

	public void sendMeta(final UploadCallback uploadCallback, final HashMap map) {
		// One sender serves every request of this upload, and the meta JSON listing all files is
		// built once and sent with the request for each key.
		UploadSender sender = new UploadSender(context, map, appKey, deviceId, channel);
		String json = buildMetaJson(map);

		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			LogUtil.log("XGUploadLog", "Pickey = " + key);
			if (key != null && !TextUtils.isEmpty(key)) {
				sendRequest("meta", key, -1, json, uploadCallback, sender, map);
			} else {
				// A null or empty key reports onError(-1), but the loop goes on with the other
				// keys.
				uploadCallback.onError(-1);
			}
		}
	}

	private void sendSlices(HashMap map, UploadCallback uploadCallback, UploadSender sender) {
		// totalSlices is rebuilt from every file's slice count. Slices that handleResponse marked
		// as uploaded are counted in sentSlices instead of being sent again.
		totalSlices = 0;
		ImageInfo imageInfo = null;
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			LogUtil.log("XGUploadLog", "real picmd5 = " + key);
			imageInfo = (ImageInfo) map.get(key);
			if (imageInfo == null)
				continue;
			else {
				ArrayList slices = imageInfo.getSlices();
				if (slices == null)
					continue;
				int sliceSize = slices.size();
				if (sliceSize < 0)
					continue;
				else if (sliceSize == 0) {
					continue;
				}
				totalSlices += sliceSize;
				sentSlices = 0;
				LogUtil.log("XGUploadLog", "PicSize = " + sliceSize);
				for (int i = 0; i < sliceSize; i++) {
					SliceInfo sliceInfo = (SliceInfo) slices.get(i);
					if (sliceInfo == null)
						continue;

					if (sliceInfo.isUploaded()) {
						sentSlices++;
					} else {
						LogUtil.log("XGUploadLog", "send slice index = " + i);
						// The slice's position in the list is its index, the same index the server
						// lists in the arrays that handleResponse reads.
						sendRequest("fragment", key, i, "", uploadCallback, sender, map);
					}
				}
			}
		}
	}

	/**
	 * Send request to server
	 */
	final void sendRequest(String fileType, String picMd5, int index, String json, UploadCallback uploadCallback,
			UploadSender sender, HashMap map) {
		// Each request gets a new RequestCallback holding this uploader, the sender, the callback,
		// the key and the map; ResponseHandler reaches all of them through that object.
		sender.prepare(fileType, picMd5, index, json, uploadType);
		sender.send(new RequestCallback(this, sender, uploadCallback, picMd5, map), false);
	}

	/**
	 * Process response content from server
	 * 
	 * @param content
	 *            JSON response content
	 */
	final void handleResponse(JSONObject content, HashMap map, UploadCallback uploadCallback, UploadSender sender) {
		// The response maps each MD5 key to an array of slice indexes; keys without an array keep
		// their slices' flags unchanged.
		try {
			for (Iterator it = map.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				JSONArray array = content.optJSONArray(key);
				if (array == null || JSONObject.NULL.equals(array))
					continue;
				int len = array.length();
				if (key == null)
					continue;
				ImageInfo imageInfo = (ImageInfo) map.get(key);
				if (imageInfo == null) {
					continue;
				}
				ArrayList sliceList = imageInfo.getSlices();

				if (sliceList == null)
					continue;
				// Flags are cleared before the listed ones are set, so the array is the full set
				// of uploaded slices: with 3 slices and [0, 2], only slice 1 is sent again.
				for (int i = 0; i < sliceList.size(); ++i) {
					SliceInfo sliceInfo = (SliceInfo) sliceList.get(i);
					sliceInfo.setUploaded(false);
				}

				if (len > 0) {
					for (int i = 0; i < len; ++i) {
						int index = array.getInt(i);
						ImageInfo tmpImageInfo = (ImageInfo) map.get(key);

						LogUtil.log("XGUploadLog", "success slice index = " + index);
						// An index the local slice list lacks marks nothing.
						if (tmpImageInfo != null && index >= 0 && index < tmpImageInfo.getSlices().size()) {
							ArrayList tmpSliceList = tmpImageInfo.getSlices();
							SliceInfo tmpSliceInfo = (SliceInfo) tmpSliceList.get(index);
							tmpSliceInfo.setUploaded(true);
						}
					}
				}
			}
			// The sender is closed before the missing slices go out; a JSONException skips both
			// steps, so no slices are sent.
			sender.close();
			sendSlices(map, uploadCallback, sender);
		} catch (JSONException e) {
			LogUtil.log("XGUploadLog", "", e);
		}
	}

	/**
	 * Build the JSON meta information file
	 * 
	 * @param map
	 *            key is file md5, value is its ImageInfo
	 * @return null: component error; other string: JSON meta file
	 */
	String buildMetaJson(HashMap map) {
		// Builds one object per non-null key with isRetain 1, picID "NULL", picMD5 set to the key
		// and picIndex, plus len for type 2. The objects sit under "meta" next to "extra" holding
		// extraInfo. Any exception returns null.
		try {
			JSONArray metaArray = new JSONArray();
			String md5 = null;
			for (Iterator it = map.keySet().iterator(); it.hasNext();) {
				md5 = (String) it.next();
				if (md5 == null) {
					continue;
				}
				ImageInfo imageInfo = (ImageInfo) map.get(md5);
				JSONObject object = new JSONObject();
				object.put("isRetain", 1);
				object.put("picID", "NULL");
				object.put("picMD5", md5);
				if (uploadType == 2) {
					// A negative dataLength is clamped to 0 and stored back in the field.
					if (dataLength < 0)
						dataLength = 0;
					object.put("len", dataLength);
				}

				if (imageInfo == null) {
					object.put("picIndex", 0);
				} else {
					object.put("picIndex", imageInfo.getPicIndex());
				}

				metaArray.put(object);
			}
			JSONObject contentObj = new JSONObject();
			contentObj.put("meta", metaArray);
			contentObj.put("extra", extraInfo);

			return contentObj.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
