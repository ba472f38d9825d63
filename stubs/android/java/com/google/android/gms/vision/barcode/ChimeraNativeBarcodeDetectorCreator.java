/*
 * Stand-in for the barcode detector module of Google Play services: the module the served vision
 * SDK (play-services-vision's BarcodeDetector) loads by this class name, which does not exist where
 * the app runs on this machine (Robolectric). It decodes the frames it is handed (the grayscale
 * plane of a camera preview frame, or a bitmap) with ZXing, for the formats the detector was built
 * for, and answers the barcodes found, as the module does.
 * Members: the module interfaces the SDK calls.
 */
package com.google.android.gms.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.vision.zzf;
import com.google.android.gms.internal.vision.zzg;
import com.google.android.gms.internal.vision.zzi;
import com.google.android.gms.internal.vision.zzp;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChimeraNativeBarcodeDetectorCreator extends Binder {

    /** The vision SDK's format bits and the ZXing formats they stand for. */
    private static final Map<Integer, BarcodeFormat> FORMATS = new LinkedHashMap<>();

    static {
        FORMATS.put(Barcode.CODE_128, BarcodeFormat.CODE_128);
        FORMATS.put(Barcode.CODE_39, BarcodeFormat.CODE_39);
        FORMATS.put(Barcode.CODE_93, BarcodeFormat.CODE_93);
        FORMATS.put(Barcode.CODABAR, BarcodeFormat.CODABAR);
        FORMATS.put(Barcode.DATA_MATRIX, BarcodeFormat.DATA_MATRIX);
        FORMATS.put(Barcode.EAN_13, BarcodeFormat.EAN_13);
        FORMATS.put(Barcode.EAN_8, BarcodeFormat.EAN_8);
        FORMATS.put(Barcode.ITF, BarcodeFormat.ITF);
        FORMATS.put(Barcode.QR_CODE, BarcodeFormat.QR_CODE);
        FORMATS.put(Barcode.UPC_A, BarcodeFormat.UPC_A);
        FORMATS.put(Barcode.UPC_E, BarcodeFormat.UPC_E);
        FORMATS.put(Barcode.PDF417, BarcodeFormat.PDF_417);
        FORMATS.put(Barcode.AZTEC, BarcodeFormat.AZTEC);
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return new Creator();
    }

    /** Makes a detector for the formats in the options (all of them for 0). */
    static final class Creator implements zzi {
        @Override
        public zzg zza(IObjectWrapper context, zzf options) {
            return new Detector(options.zzbm);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    static final class Detector implements zzg {
        private final MultiFormatReader reader = new MultiFormatReader();

        Detector(int formats) {
            List<BarcodeFormat> wanted = new ArrayList<>();
            for (Map.Entry<Integer, BarcodeFormat> format : FORMATS.entrySet()) {
                if (formats == Barcode.ALL_FORMATS || (formats & format.getKey()) != 0) {
                    wanted.add(format.getValue());
                }
            }
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
            reader.setHints(hints);
        }

        /** A grayscale frame, one byte a pixel, of the size in the metadata. */
        @Override
        public Barcode[] zza(IObjectWrapper image, zzp metadata) {
            ByteBuffer buffer = ((ByteBuffer) ObjectWrapper.unwrap(image)).duplicate();
            byte[] pixels = new byte[metadata.width * metadata.height];
            buffer.rewind();
            buffer.get(pixels);
            return decode(new PlanarYUVLuminanceSource(pixels, metadata.width, metadata.height,
                    0, 0, metadata.width, metadata.height, false));
        }

        @Override
        public Barcode[] zzb(IObjectWrapper image, zzp metadata) {
            Bitmap bitmap = ObjectWrapper.unwrap(image);
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            return decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
        }

        private Barcode[] decode(LuminanceSource source) {
            Result result;
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (NotFoundException e) {
                return new Barcode[0];
            }
            Barcode barcode = new Barcode();
            for (Map.Entry<Integer, BarcodeFormat> format : FORMATS.entrySet()) {
                if (format.getValue() == result.getBarcodeFormat()) {
                    barcode.format = format.getKey();
                }
            }
            barcode.rawValue = result.getText();
            barcode.displayValue = result.getText();
            barcode.valueFormat = Barcode.TEXT;
            barcode.rawBytes = result.getRawBytes();
            List<Point> corners = new ArrayList<>();
            for (ResultPoint point : result.getResultPoints()) {
                corners.add(new Point((int) point.getX(), (int) point.getY()));
            }
            barcode.cornerPoints = corners.toArray(new Point[0]);
            return new Barcode[]{barcode};
        }

        @Override
        public void zzm() {
            reader.reset();
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
