package com.pelronix.entrylite;

// handles one command message from the openplatform sdk, given as its whole json text
interface ICmdHandler {
    void Process(String str);
}
