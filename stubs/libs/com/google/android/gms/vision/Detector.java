/*
 * Stand-in for Google Play services' vision Detector (a camera decoder that no registry reached
 * here serves): it turns what the camera sees into detections and hands them to its processor.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** What this detector finds in one frame: the text that the camera sees. */
    protected abstract SparseArray<T> detect(String frame);

    void receiveFrame(String frame) {
        // Without a processor the frame is dropped here; the real Detector throws
        // IllegalStateException.
        if (processor != null) {
            processor.receiveDetections(new Detections<T>(detect(frame)));
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
