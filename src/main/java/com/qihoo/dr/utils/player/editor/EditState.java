package com.qihoo.dr.utils.player.editor;

/**
 * End, Stopped and Error mark a finished run.
 */
enum EditState {
   Idle,        // media idle, all prepare tasks hasn't been done
   Preparing,
   Prepared,    // media is prepared, editing can be started
   Editing,     // media is editing and rendering

   End,
   Stopped, //manually stopped
   Error,

}
