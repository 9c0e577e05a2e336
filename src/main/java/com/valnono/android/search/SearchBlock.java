/*
 * One entry of the block table that CustomSearchManager reads from a serialized Vector in the raw
 * "<baseName>_blk" resource: the byte offsets of one block in the "<baseName>_txt" file, begin
 * inclusive and end exclusive.
 */
package com.valnono.android.search;

import java.io.Serializable;

public class SearchBlock implements Serializable {

	/**
	 * Fixed so that the committed "_blk" files stay readable whichever compiler builds this class.
	 */
	private static final long serialVersionUID = 1L;

	int begin;
	int end;
}
