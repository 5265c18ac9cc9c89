/*
 * Joins the .mp4 segments of one folder into one file: the video tracks of all segments are
 * appended, in sorted file order, into a single video track, and the sound tracks likewise into
 * one audio track. Tracks of any other handler type are left out of the result.
 */
package com.peltavex.yige.utils;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 把文件夹中录制的 mp4 分段按文件名（录制时间）顺序拼接成一个文件
 */
public class Mp4Merger {

    public static void merge(File folder, File output) throws IOException {
        File[] files = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".mp4");
            }
        });
        // File's natural order compares path names as text, so the join follows file names; for
        // example 10.mp4 sorts before 2.mp4.
        Arrays.sort(files);
        List<Track> videoTracks = new ArrayList<Track>();
        List<Track> audioTracks = new ArrayList<Track>();
        for (File file : files) {
            for (Track track : MovieCreator.build(file.getAbsolutePath()).getTracks()) {
                if ("vide".equals(track.getHandler())) {
                    videoTracks.add(track);
                } else if ("soun".equals(track.getHandler())) {
                    audioTracks.add(track);
                }
            }
        }
        Movie movie = new Movie();
        // A kind absent from every segment adds no track, so segments without sound give a
        // video-only file.
        if (!videoTracks.isEmpty()) {
            movie.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
        }
        if (!audioTracks.isEmpty()) {
            movie.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
        }
        Container container = new DefaultMp4Builder().build(movie);
        FileOutputStream out = new FileOutputStream(output);
        try {
            container.writeContainer(out.getChannel());
        } finally {
            // Tracks are closed only after the write, since their samples are read from the
            // segment files while the container is written.
            out.close();
            for (Track track : videoTracks) {
                track.close();
            }
            for (Track track : audioTracks) {
                track.close();
            }
        }
    }
}
