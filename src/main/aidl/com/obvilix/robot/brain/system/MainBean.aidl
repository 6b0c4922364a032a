package com.obvilix.robot.brain.system;

parcelable MainBean;
