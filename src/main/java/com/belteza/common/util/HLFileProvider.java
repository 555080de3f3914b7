/*
 * Empty FileProvider subclass that gives the app a provider class of its own.
 */
package com.belteza.common.util;

import android.support.v4.content.FileProvider;

public class HLFileProvider extends FileProvider {
}
