// A small stand-in written for this project, replacing the NFC card reader library
// (io.github.tapcard.android), which can't be had here. Only its type is used.
package io.github.tapcard.android;

public class NFCCardReader {
}
