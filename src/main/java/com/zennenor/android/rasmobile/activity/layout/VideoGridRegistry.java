/*
 * Process-wide singleton that hands out integer ids for at most two VideoGridPanel instances at a
 * time and looks them up by id, all under the lock on its map. Ids come from a counter and are not
 * reused after removeGrid, so addGrid returns -1 only while two grids exist.
 */
package com.zennenor.android.rasmobile.activity.layout;

import android.content.Context;
import android.util.SparseArray;

public class VideoGridRegistry {
	private static final VideoGridRegistry instance = new VideoGridRegistry();
	private SparseArray<VideoGridPanel> grids = new SparseArray<VideoGridPanel>();
	private int nextId = 0;
	
	private VideoGridRegistry() {}
	
	public static VideoGridRegistry getInstance() {
		return instance;
	}
	
	public int addGrid(Context context) {
		synchronized(grids) {
			return (grids.size() == 2) ? -1 : addGrid(new VideoGridPanel(context));
		}
	}
	
	private int addGrid(VideoGridPanel grid) {
		// Reached only from the public addGrid while holding the grids lock.
		int id = nextId++;
		grids.put(id, grid);		
		return id;
	}
	
	public void removeGrid(int gridId) {
		synchronized(grids) {
			grids.delete(gridId);
		}
	}
	
	public VideoGridPanel getGrid(int gridId) {
		synchronized(grids) {
			return grids.get(gridId);
		}
	}
}
