package com.zenvoria.videoeditor.command;

/**
 * Stand-in for the video editor SDK (native GPU video editing and encoding, not part of the project).
 * A plain stand-in: the base of the edit commands; send() queues the command on its handler,
 * which gives it an id.
 */
public abstract class GPCommand {
    final GPCommandHandler handler;
    private int id;

    GPCommand(GPCommandHandler handler) {
        this.handler = handler;
    }

    public int send() {
        id = handler.send();
        return 0;
    }

    public int getId() {
        return id;
    }
}
