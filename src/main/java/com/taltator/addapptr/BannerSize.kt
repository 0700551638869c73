/*
 * The banner sizes the SDK knows, each with its width and height in dp. MultipleSizes stands for a
 * placement whose rules each name their own concrete size.
 */
package com.taltator.addapptr

enum class BannerSize(val width: Int, val height: Int) {
  Banner320x53(320, 53),
  Banner320x50(320, 50),
  Banner768x90(768, 90),
  Banner300x250(300, 250),
  Banner468x60(468, 60),
  Banner320x75(320, 75),
  Banner320x100(320, 100),
  Banner320x150(320, 150),
  Banner320x160(320, 160),
  Banner320x480(320, 480),
  MultipleSizes(0, 0);
}
