package com.zalvovan.server;

import java.util.Base64;

/**
 * Part of the stand-in for the maker's servers: one static image (a 16x16 green PNG) at
 * /push/image.png, which image pushes name as their picture and large icon.
 */
class PushImage implements StandInServer.Handler {
    static final String PATH = "/push/image.png";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPQqzUiCTGMahjVMHw1AAB63t0BySdljwAAAABJRU5ErkJggg==");

    @Override
    public void handle(StandInServer.Request request) throws Exception {
        if (PATH.equals(request.path) && "GET".equals(request.method)) {
            request.reply(200, "image/png", PNG);
        } else {
            request.reply(404, StandInServer.error(404, "no such image"));
        }
    }
}
