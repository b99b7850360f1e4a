package com.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * The game's sounds: each sound id is registered with where its clip comes from (a raw resource,
 * or a file path) and effects are loaded into one SoundPool. The engine reaches it through
 * Ideal.SetSoundManager.
 */
public class CSoundManager {
	private Context m_Context = null;
	private SoundPool m_SoundPool = null;
	private SparseIntArray m_ResIds = new SparseIntArray();
	private SparseArray<String> m_Paths = new SparseArray<String>();
	private SparseIntArray m_PoolIds = new SparseIntArray();
	/** Scale of all game sound; 0 mutes it. */
	private float m_TotalVolumeScale = 1.0f;

	public void Init(Context context) {
		m_Context = context;
		// At most 8 sounds play at once, all on the music stream.
		m_SoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	}

	/** path, when not null, is used in place of the raw resource resId. */
	public void RegisterSoundPath(int id, int resId, String path) {
		// Registering an id again replaces its source; a null path also drops any earlier path, so
		// the resource is used.
		m_ResIds.put(id, resId);
		m_Paths.put(id, path);
	}

	public void loadSfx(int id) {
		String path = m_Paths.get(id);
		// An id never registered has no path and resource id 0.
		int poolId = (path != null) ? m_SoundPool.load(path, 1)
				: m_SoundPool.load(m_Context, m_ResIds.get(id), 1);
		// Loading an id again overwrites its pool id, and the earlier sample stays in the pool.
		m_PoolIds.put(id, poolId);
	}

	public void setTotalVolueScale(float scale) {
		m_TotalVolumeScale = scale;
	}

	public void pauseAll() {
		// autoResume resumes only the streams that autoPause paused.
		m_SoundPool.autoPause();
	}

	public void resumeAll() {
		m_SoundPool.autoResume();
	}

	public void UnInit() {
		// The registrations survive, so Init followed by loadSfx works again; nothing else may run
		// before that Init.
		m_SoundPool.release();
		m_SoundPool = null;
		m_PoolIds.clear();
		m_Context = null;
	}
}
