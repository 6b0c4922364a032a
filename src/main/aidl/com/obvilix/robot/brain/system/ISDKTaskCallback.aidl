package com.obvilix.robot.brain.system;

interface ISDKTaskCallback {
}
