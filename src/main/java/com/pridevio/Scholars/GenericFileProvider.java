/*
 * Subclass of FileProvider that adds no behaviour of its own.
 */
package com.pridevio.Scholars;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider
{
}
