package com.obdemex.main;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The host's part of showing a local picture (ImageView.setImageURI of a file, as the add flow
 * does): Robolectric's legacy graphics lack Android 15's decoder from a file descriptor and
 * answer null, so this one reads the file and decodes it as a stream.
 */
@Implements(ImageDecoder.class)
public class FileImageDecoderShadow extends ShadowImageDecoder {

	@Implementation
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
		byte[] data = new FileInputStream(fd).readAllBytes();
		return ImageDecoder_nCreateInputStream(new ByteArrayInputStream(data), new byte[0], src);
	}
}
