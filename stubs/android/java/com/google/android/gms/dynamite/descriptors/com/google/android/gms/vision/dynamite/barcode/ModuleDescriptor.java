/*
 * Stand-in: the descriptor by which Google Play services' module loader finds the barcode
 * detector module of the served vision SDK (play-services-vision) where the app runs. The module
 * itself is the stand-in com.google.android.gms.vision.barcode.ChimeraNativeBarcodeDetectorCreator.
 */
package com.google.android.gms.dynamite.descriptors.com.google.android.gms.vision.dynamite.barcode;

public class ModuleDescriptor {
    public static final String MODULE_ID = "com.google.android.gms.vision.dynamite.barcode";
    public static final int MODULE_VERSION = 1;
}
