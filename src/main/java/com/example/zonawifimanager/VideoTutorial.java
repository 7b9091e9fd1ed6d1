package com.example.zonawifimanager;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the bundled tutorial video with standard playback controls.
 */
public class VideoTutorial extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_tutorial);

        //getting the reference of the views from their ids
        VideoView videoView = (VideoView) findViewById(R.id.video_view);

        //specifying the uri of our video
        String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.tustus;
        Uri uri = Uri.parse(uriPath);

        //setting the uri of video to the video view
        videoView.setVideoURI(uri);

        //adding functionality to the media controller
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        // The controls are positioned relative to the video view.
        mediaController.setAnchorView(videoView);

        // Keeps the display on only while this view is shown.
        videoView.setKeepScreenOn(true);

        //starting the video
        videoView.start();
        videoView.requestFocus();
    }
}
