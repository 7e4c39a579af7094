// Stand-in for Minecraft 1.21.1's NativeImage: only the members this project calls. It checks the PNG
// decodes with javax.imageio; nothing is uploaded.
package com.mojang.blaze3d.platform;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private NativeImage() {
    }

    public static NativeImage read(InputStream stream) throws IOException {
        if (ImageIO.read(stream) == null) {
            throw new IOException("Not an image");
        }
        // Keeps no pixels, unlike the game's NativeImage.
        return new NativeImage();
    }

    @Override
    public void close() {
    }
}
