/*
 * Maps one GL object to another GL, such as a wrapping one.
 */
package com.sollenia.gl2lwpfree;

import javax.microedition.khronos.opengles.GL;

interface GLWrapper {
	GL wrap(GL gl);
}
