REFUSED: this is the stand-in for the online activation (licence) server; it refuses every activation.
