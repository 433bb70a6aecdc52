/*
 * QR code helpers built on ZXing. createORCodeImage renders text into a 400 by 400 black and white
 * bitmap, scanningImage reads a QR code back from a bitmap, and getPath turns a picked image Uri
 * into a file path. The two QR helpers return null on empty input or on failure instead of
 * throwing.
 */
package com.valrevia.imutils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 二维码的生成和识别
 */
public class ImageUtil {

	private static final int OR_CODE_SIZE = 400;

	/**
	 * 把文字生成二维码图片，失败时返回 null
	 */
	public static Bitmap createORCodeImage(String text) {
		if (text == null || text.equals(""))
			return null;
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, OR_CODE_SIZE, OR_CODE_SIZE);
			// One ARGB int per pixel, filled row by row at index y * 400 + x, so the pixel at x 3,
			// y 2 lands at 803.
			int[] pixels = new int[OR_CODE_SIZE * OR_CODE_SIZE];
			for (int y = 0; y < OR_CODE_SIZE; y++) {
				for (int x = 0; x < OR_CODE_SIZE; x++) {
					pixels[y * OR_CODE_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, OR_CODE_SIZE, OR_CODE_SIZE, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 识别图片中的二维码，没有识别出时返回 null
	 */
	public static String scanningImage(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			// HybridBinarizer turns the RGB pixels into black and white before QRCodeReader
			// decodes them.
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
			return result.getText();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 选择图片返回的 Uri 对应的文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		// A file Uri already holds the path.
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		// With no cursor from the resolver, the Uri's own path is returned.
		if (cursor == null)
			return uri.getPath();
		try {
			// An empty cursor gives null, and the finally block closes the cursor in both cases.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
		} finally {
			cursor.close();
		}
	}
}
