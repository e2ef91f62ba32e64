/*
 * Direction of moving between questions: forward or backward.
 */
package com.dranomex.leader.cpm.surveys.entities;

public enum QuestionDirection {
    forward,
    backward
}
