/*
 * Keeps per-camera state for up to 64 cameras (status, label, signal bits, audio-in and audio-out
 * flags, a disabled set and per-channel extra integer arrays), filled from RStatus reports and
 * read back with fallbacks. Setters copy one value out of an RStatus for a camera index and a
 * context value. Getters substitute a generated label, INACTIVE or false for indices at or past
 * the camera count. Each group of data is locked on its own array, and the statuses lock also
 * covers the disabled set. copy() rebuilds a table from the same constructor inputs, then copies
 * each group under its lock.
 */
package com.zennenor.android.rasmobile.redx;

import android.content.Context;

import com.zennenor.android.redx.RStatus;
import com.tbeye.android.tbmobile.R;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public final class CameraStateTable  {
	/**
	 * names must hold at most 64 entries or the copy throws. channelIds may be null and is cut to
	 * 64 entries, so unset slots keep channel id 0.
	 */
	public CameraStateTable(int cameraCount, String[] names, int[] channelIds) {
        this.cameraCount = cameraCount;
        System.arraycopy(names, 0, this.names, 0, names.length);
        if (channelIds != null) {
            System.arraycopy(channelIds, 0, this.channelIds, 0, Math.min(channelIds.length, this.channelIds.length));
        }

        // Each camera starts CONNECTING with an empty label, so getLabel returns the generated
        // name until a label arrives. Signals and audio flags start at 0.
        Arrays.fill(statuses, CameraStatus.CONNECTING);
        Arrays.fill(labels, "");
        Arrays.fill(signals, 0);    
        Arrays.fill(audioIn, 0);
        Arrays.fill(audioOut, 0);
        disabled.clear();
	}
        
	public final int getCameraCount() {
		return cameraCount;
	}

	public final int getChannelId(int cameraNumber) {
		return channelIds[cameraNumber];
	}

	/**
	 * ORs the stored signal bits with the renderer's dewarp flag for this grid. For example,
	 * stored 0x1 and flag 0x4 give 0x5. An index past the 64-slot array contributes 0 from the
	 * stored part.
	 */
	public final int getSignalFlags(int gridId, int cameraNumber) {
        int combinedFlags = 0;

        synchronized (this.signals) {
	        combinedFlags |= (this.signals != null && cameraNumber < this.signals.length) ? this.signals[cameraNumber] : 0;
        }
       
        // The renderer is queried after the signals lock is released, so only the array read is
        // guarded.
        combinedFlags |= RRendererWrapper.getInstance().getDewarpFlag(gridId, cameraNumber);
        return combinedFlags;
    }

	/**
	 * Falls back to the RS_CAM text plus the 1-based camera number when the stored label is null
	 * or empty, or when the index is at or past the camera count. For example, camera 2 gives that
	 * text followed by "3".
	 */
	public final String getLabel(Context context, int cameraNumber) {
		String label;
		synchronized (labels) {
		    label = (cameraNumber < getCameraCount()) ? labels[cameraNumber] : "";
	        if (label == null || label.isEmpty()) {
	        	label = context.getString(R.string.RS_CAM) + (cameraNumber + 1);
	        }
			return label;
		}
	}

	/**
	 * Indexed by channel id rather than camera number, in a 4-slot outer array. An RStatus with no
	 * extras leaves the earlier array untouched. A slot's array is reused when the length matches
	 * and replaced otherwise.
	 */
	public final void setExtras(int channelId, RStatus cameraStatus) {
		synchronized (extras) {
			int[] newExtras = cameraStatus.getExtras();
			if (newExtras != null && newExtras.length > 0) {
				if (extras[channelId] == null || extras[channelId].length != newExtras.length)
					extras[channelId] = new int[newExtras.length];
				System.arraycopy(newExtras, 0, extras[channelId], 0, newExtras.length);
			}
		}
	}
	
	/**
	 * @return true if status was updated.
	 */
	public final boolean updateStatus(int cameraNumber, CameraStatus newStatus) {
		synchronized (statuses) {
            // UNKNOWN marks the camera disabled and stores INACTIVE, returning true only the first
            // time; repeats return false and change nothing. Any other status overwrites and
            // returns true even if unchanged, but it never removes the camera from the disabled
            // set.
            if (newStatus == CameraStatus.UNKNOWN) {
                if (! disabled.contains(cameraNumber)) {
                    disabled.add(cameraNumber);
                    statuses[cameraNumber]  = CameraStatus.INACTIVE;
                    return true;
                } else {
                    return false;
                }
            } else {
                statuses[cameraNumber] = newStatus;
                return true;
            }
        }
    }
	
	/**
	 * @return true if status was updated.
	 */
	public final boolean updateStatusFrom(int cameraNumber, RStatus cameraStatus, int ctx) {
		synchronized (statuses) {
            // The statuses lock is taken again inside updateStatus; Java monitors are reentrant,
            // so this nesting does not block.
            CameraStatus s = CameraStatus.fromCameraStatus(cameraStatus.getCameraStatus(ctx));
			return updateStatus(cameraNumber, s);
        }
    }

	/**
	 * Each entry goes through getLabel, so empty labels come back as the generated camera name.
	 */
	public final String[] getLabels(Context context) {
        synchronized (labels) {
            String[] result = new String[getCameraCount()];
            Arrays.fill(result, "");
            for (int i = 0; i < getCameraCount(); ++i) {
                result[i] = getLabel(context, i);
            }
            return result;
        }
    }

	/**
	 * Indices at or past the camera count report INACTIVE without reading the array.
	 */
	public final CameraStatus getStatus(int cameraNumber) {
        synchronized (statuses) {
            return cameraNumber >= getCameraCount() ? CameraStatus.INACTIVE : statuses[cameraNumber];
        }
    }

	public final boolean isDisabled(int cameraNumber) {
        synchronized (statuses) {
            return disabled.contains(cameraNumber);
        }
    }
 
	/**
	 * Audio-in counts as present only for a nonzero flag stored by setAudioIn. Indices at or past
	 * the camera count give false.
	 */
	public final boolean hasAudioIn(int cameraNumber) {
        synchronized (audioIn) {
            return audioIn != null && getCameraCount() > cameraNumber && audioIn[cameraNumber] != 0;
        }
    }

	public final void setAudioIn(int cameraNumber, RStatus cameraStatus, int ctx) {
        synchronized (audioIn) {
            audioIn[cameraNumber] = cameraStatus.getFlagA(ctx);
        }
    }
	
	public final boolean hasAudioOut(int cameraNumber) {
        synchronized (audioOut) {
            return audioOut != null && getCameraCount() > cameraNumber && audioOut[cameraNumber] != 0;
        }
    }

	public final void setAudioOut(int cameraNumber, RStatus cameraStatus, int ctx) {
        synchronized (audioOut) {
            audioOut[cameraNumber] = cameraStatus.getFlagB(ctx);
        }
    }
	
	public final boolean hasAudio(int cameraNumber) {
		return hasAudioIn(cameraNumber) || hasAudioOut(cameraNumber);
	}

	/**
	 * Each group is copied in full (all 64 slots) under its own lock, one lock at a time. The copy
	 * is therefore consistent within a group but not across groups. Extras arrays get new arrays,
	 * and empty ones become null.
	 */
	public CameraStateTable copy() {
		CameraStateTable table = new CameraStateTable(cameraCount, names, channelIds);
		
		synchronized (statuses) {
			System.arraycopy(statuses, 0, table.statuses, 0, 64);
	        table.disabled.addAll(disabled);
        }
		
        synchronized (labels) {
            System.arraycopy(labels, 0, table.labels, 0, 64);	
        }
        
        synchronized (signals) {
            System.arraycopy(signals, 0, table.signals, 0, 64);
        }
        
        synchronized (audioIn) {
            System.arraycopy(audioIn, 0, table.audioIn, 0, 64);
        }
        
        synchronized (audioOut) {
            System.arraycopy(audioOut, 0, table.audioOut, 0, 64);
        }
       
        synchronized (extras) {
        	for(int i = 0; i < 4; ++i) {
				if (extras[i] != null && extras[i].length > 0) {
					table.extras[i] = new int[extras[i].length];
					System.arraycopy(extras[i], 0, table.extras[i], 0, extras[i].length);
				} else {
					table.extras[i] = null;
				}
			}
		}
        
        return table;
	}
	
	@Override
	public Object clone() {
		return copy();
	}
	
	public final CameraStatus[] getStatuses() {
        synchronized (statuses) {
            CameraStatus[] result = new CameraStatus[getCameraCount()];
            for (int i = 0; i < getCameraCount(); ++i) {
                result[i] = getStatus(i);
            }
            return result;
        }
    }
	
	/**
	 * Maps the camera to its channel id first. It then returns a new copy of that channel's
	 * extras, so callers cannot change the stored array. It returns null when none were set or the
	 * channel id is 4 or more.
	 */
	public final int[] getExtras(int cameraNumber) {
		synchronized (extras) {
			int[] newArray = null;
			int channelId = getChannelId(cameraNumber);
			int[] chExtras = (channelId < extras.length) ? extras[channelId] : null;
			
			if (chExtras != null) {
				newArray = new int[chExtras.length];
				System.arraycopy(chExtras, 0, newArray, 0, newArray.length);
			}
			return newArray;
		}
	}

	public final void setLabel(int cameraNo, RStatus cameraStatus, int ctx) {
        synchronized (labels) {
            // Stores the string form of the label read for this context.
            labels[cameraNo] = cameraStatus.getLabel(ctx).toString();
        }
    }

	public final void setSignal(int cameraNo, RStatus cameraStatus, int ctx) {
        synchronized (signals) {
	        signals[cameraNo] = cameraStatus.getSignal(ctx);
        }
    }

	/**
	 * Each element equals getSignalFlags for that camera, so it includes the renderer flags as
	 * well as the stored bits.
	 */
	public final int[] getSignals(int gridId) {
		synchronized (signals) {
			int[] result = new int[getCameraCount()];
            Arrays.fill(result, 0);
            for (int i = 0; i < getCameraCount(); ++i) {
                result[i] = getSignalFlags(gridId, i);
            }
            return result;
		}
	}

	/**
	 * Every per-camera array has a fixed capacity of 64 and is indexed by camera number.
	 */
	private String[] names = new String[64];
	private int cameraCount = 0;
	private int[] channelIds = new int[64];
	
	private CameraStatus[] statuses = new CameraStatus[64];
	private String[] labels = new String[64];	
	private int[] signals = new int[64];	
	private int[] audioIn = new int[64];	
	private int[] audioOut = new int[64];
	private int[][] extras = new int[4][];
	/**
	 * Camera numbers that have reported UNKNOWN, guarded by the statuses lock.
	 */
	private Set<Integer> disabled = new TreeSet<Integer>();
}
