package com.torvivex.client.image.browse;

/**
 * Why an image load or download failed. Only passed through listener callbacks; every sender
 * passes null today.
 */
public class FailReason {
}
