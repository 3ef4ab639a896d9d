/*
 * Captures microphone audio as 8000 Hz mono 16-bit PCM through AudioRecord. Callers construct it,
 * then call start, read with getData repeatedly, and finish with stop and release. Every method
 * swallows exceptions. After a failed construction or after release, the methods do nothing and
 * getData returns 0.
 */
package com.cyrorex.mobilecam;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class Talkback {
	protected AudioRecord m_in_rec ;
	protected int m_in_buf_size ;
	protected byte[] m_in_bytes;

	public Talkback() {
		try{
			// The recorder's internal buffer is four times this minimum, while each read takes at
			// most the minimum.
			m_in_buf_size = AudioRecord.getMinBufferSize(8000,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT);
			///設定錄音檔的參數
			m_in_rec = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT,m_in_buf_size*4);
			m_in_bytes = new byte[m_in_buf_size];
		}
		catch(Exception e){
			return;
		}
	}
	
	public void start(){
		try{
			if(m_in_rec != null){
				m_in_rec.startRecording();
			}
		}
		catch(Exception e){
			return;
		}
	}
	
	public void stop(){
		try{
			if(m_in_rec != null){
				m_in_rec.stop();
			}
		}
		catch(Exception e){
			return;
		}
	}
	
	public void release(){
		try{
			if(m_in_rec != null){
				m_in_rec.release();
				// Nulling the recorder turns later start, stop and getData calls into no-ops.
				m_in_rec = null;
			}
		}
		catch(Exception e){
			return;
		}
	}
	
	/**
	 * Reads at most m_in_buf_size bytes into data. With a minimum of 640, a size of 1000 reads 640
	 * and a size of 320 reads 320. It returns AudioRecord's count or error code, 0 when there is
	 * no recorder, and -1 on an exception.
	 */
	public int getData(byte[] data, int size){
		try{
			if(size >= m_in_buf_size){
				if(m_in_rec != null) {
					return m_in_rec.read(data, 0, m_in_buf_size);
				}
			}
			else{
				if(m_in_rec != null) {
					return m_in_rec.read(data, 0, size);
				}
			}
			
			return 0;
		}
		catch(Exception e){
			return -1;
		}
	}
}
